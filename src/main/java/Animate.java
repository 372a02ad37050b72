import javax.microedition.lcdui.Graphics;

/**
 * 动画控制器
 * 封装了播放动画所需的常用API
 */
public class Animate extends MyLayer
{
  private short actID; // 动作索引值
  private short frame; // 帧索引值
  Av av;
  short[] firstFrameBlock;
  boolean hMirror;
  boolean vMirror;

  /**
   * 得到动作ID
   * @return 返回动作ID
   */
  public int getActID()
  {
    return actID;
  }

  /**
   * 查询这组帧动画有多少个动作
   * @return 动作数
   */
  public int getActLength()
  {
    return (av != null) ? av.getActLength() : 0;
  }

  /**
   * 获取box块的组绝对坐标
   * @param what 查询什么项
   * @return 坐标块
   */
  @Override
  public short[] getBlock(int what)
  {
    return (av != null) ? av.getRectBox(actID, frame, xPosition, yPosition, what, hMirror) : null;
  }

  /**
   * 按帧索引获取box块的组绝对坐标
   * @param frameIdx 帧索引
   * @param what 查询什么项
   * @return 坐标块
   */
  public short[] getBlockByFrame(int frameIdx, int what)
  {
    return (av != null) ? av.getRectBox(frameIdx, xPosition, yPosition, what, hMirror) : null;

  }

  /**
   * 按动作索引和帧索引获取box块的组绝对坐标
   * @param actIdx 动作索引
   * @param frameIdx 帧索引
   * @param what 查询什么项
   * @return 坐标块
   */
  public short[] getBlockByActFrame(int actIdx, int frameIdx, int what)
  {
    return (av != null) ? av.getRectBox(actIdx, frameIdx, xPosition, yPosition, what, hMirror) : null;
  }

  /**
   * Computed once, for frame 0, box type 0 at origin 0,0, then cached. Later changes to av are not
   * reflected.
   */
  public short[] getFirstFrameBlock()
  {
    if(firstFrameBlock == null)
      firstFrameBlock = getBlockByFrameEx(0, 0, 0, 0);
    return firstFrameBlock;
  }

  /**
   * 得到当前动作帧ID
   * @return 返回帧ID
   */
  public int getFrame()
  {
    return frame;
  }

  /**
   * 当前动作有多少帧
   * @return 帧数
   */
  public int getFrameLength()
  {
    // A negative actID counts as having no frames.
    return (actID < 0 || av == null) ? 0 : av.getFrameLength(actID);
  }

  /**
   * 查询动作有多少帧
   * @param actIdx 动作索引
   * @return 帧数
   */
  public int getFrameLength(int actIdx)
  {
    return (actID < 0 || av == null) ? 0 : av.getFrameLength(actIdx);
  }

  /**
   * 获取box块的组局部坐标
   * @param what 查询什么项
   * @return 坐标块
   */
  public short[] getLocalRectBox(int what)
  {
    // Same as getBlock, but relative to origin 0,0 instead of the layer position.
    return (av != null) ? av.getRectBox(actID, frame, 0, 0, what, hMirror) : null;
  }

  /**
   * 获取box块的组绝对坐标
   * 可设置当前不是在播放状态下的帧的box块坐标
   * @param frameIdx 帧索引
   * @param what 查询什么项
   * @param x 基准坐标x
   * @param y 基准坐标y
   * @return 坐标块
   */
  public short[] getBlockByFrameEx(int frameIdx, int what, int x, int y)
  {
    return (av != null) ? av.getRectBox(frameIdx, x, y, what, hMirror) : null;
  }

  /**
   * When mirrored, x is flipped to -(x + width) so the box covers the same pixels on the other
   * side of the origin; {-10, -20, 30, 40} becomes {-20, -20, 30, 40}. Requires av to be set.
   */
  @Override
  public short[] getMaxSize()
  {
    if (!hMirror)
      return av.getMaxSize();
    else{
      short[] size;
      size = av.getMaxSize();
      return new short[]{
          (short)-(( size[0] + size[2])),//坐标翻转
          size[1],
          size[2],
          size[3]};

    }
  }

  /**
   * 播放下一个动作
   * @param rotation 到头后是否重头执行
   */
  public void nextAct(boolean rotation)
  {
    // Changing act restarts at frame 0.
    if (actID < getActLength() - 1){
      actID++;
      frame = 0;
    } else if (rotation) {
      actID = 0;
      frame = 0;
    }
  }

  /**
   * 播放下一帧
   * @param rotation 到头后是否重头执行
   */
  public void nextFrame(boolean rotation)
  {
    // With an empty act the bound is -1, so only rotation can change the frame, setting it to 0.
    if (frame < getFrameLength(actID) - 1) {
      frame++;
    }
    else if (rotation) {
      frame = 0;
    }
  }

  @Override
  public void paint(Graphics g)
  {
    if(visible && av != null)
      av.paint(g, actID, frame, xPosition, yPosition, hMirror);
  }

  public void paint(Graphics g, boolean hm)
  {
    paint(g, hm, false);
  }

  public void paint(Graphics g, boolean hm,boolean vm)
  {
    if(visible && av != null)
      av.paint(g, actID, frame, xPosition, yPosition, hm, vm);
  }

  public void paint(Graphics g, int x, int y)
  {
    // Coordinates are cast to short, so values outside its range wrap.
    if(visible && av != null)
      av.paint(g, actID, frame, (short)x, (short)y, hMirror);
  }

  @Override
  public void paintBlock(Graphics g)
  {
    // Box lists are groups of four shorts (x, y, width, height). Types 1, 2 and 3 are drawn in
    // red, blue and magenta.
    short as[] = getBlockByActFrame(getActID(), getFrame(), 1);
    g.setColor(0xff0000);
    for(int i = 0; as != null && i < as.length; i += 4)
      g.drawRect(as[i], as[i + 1], as[i + 2], as[i + 3]);

    as = getBlockByActFrame(getActID(), getFrame(), 2);
    g.setColor(255);
    for(int i = 0; as != null && i < as.length; i += 4)
      g.drawRect(as[i], as[i + 1], as[i + 2], as[i + 3]);

    as = getBlockByActFrame(getActID(), getFrame(), 3);
    g.setColor(0xff00ff);
    for(int i = 0; as != null && i < as.length; i += 4)
      g.drawRect(as[i], as[i + 1], as[i + 2], as[i + 3]);

  }

  /**
   * 在动作中向第nfrm帧播放一步，到头后循环
   * @param nfrm 目标帧号
   * @param delta 每步的帧增量，正数向后，负数向前
   */
  public void playTo(int nfrm, byte delta)
  {
    // Moves one delta step per call and wraps at either end; a delta of 0 leaves the frame
    // unchanged.
    if(frame != nfrm){
      if(delta > 0)
      {
        if(frame < getFrameLength(getActID()) - 1)
        {
          frame = (short) Math.min(frame + delta, getFrameLength(getActID()) - 1);
        } else
        {
          frame = 0;
        }
      } else
      if(delta < 0)
        if(frame > 0)
        {
          frame = (short) Math.max(frame + delta, 0);
        } else
        {
          frame = (short) (getFrameLength(getActID()) - 1);
        }
    }
  }

  /**
   * 播放上一个动作
   * @param rotation 到头后是否重头执行
   */
  public void prevAct(boolean rotation)
  {
    if (actID > 0) {
      actID--;
      frame = 0;
    }
    else if (rotation) {
      actID = (short) (getActLength() - 1);
      frame = 0;
    }
  }

  /**
   * 播放上一帧
   * @param rotation 到头后是否重头执行
   */
  public void prevFrame(boolean rotation)
  {
    if (frame > 0) {
      frame--;
    }
    else if (rotation) {
      frame = (short) (getFrameLength(actID) - 1);
    }
  }

  /**
   * 读取并加载一个AV文件
   * @param filepath 文件名
   * @return 成功返回true
   */
  public boolean readFile(String filepath) {
    // hMirror is read at load time, so it must be set before any readFile call.
    av = Pool.getAvFromPool(filepath, hMirror);
    return (av != null);
  }
  /**
   * 读取并加载一个AV文件
   * @param filepath 文件名
   * @param imgcount 需要加载的图片数
   * @return 成功返回true
   */
  public boolean readFile(String filepath, int imgcount) {
    av = Pool.getAvFromPool(filepath, hMirror, imgcount);
    return (av != null);
  }

  /**
   * 读取并加载一个AV文件
   * @param filepath 文件名
   * @param imagepath 图片路径
   * @return 成功返回true
   */
  public boolean readFile(String filepath, String imagepath)
  {
    av = Pool.getAvFromPool(filepath, imagepath, hMirror);
    return (av==null)?false:true;
  }

  /**
   * 读取并加载一个AV文件
   * @param filepath 文件名
   * @param imagepath 图片路径
   * @param imgcount 需要加载的图片数
   * @return 成功返回true
   */
  public boolean readFile(String filepath, String imagepath, int imgcount)
  {
    av = Pool.getAvFromPool(filepath, imagepath, hMirror, imgcount);
    return (av==null)?false:true;
  }

  /**
   * 读取并加载一个AV文件
   * @param avfile 文件名
   * @param imagepath 图片路径
   * @param replaceFilenames 替换的图片名
   * @param sampleFilenames 待替换的图片
   * @param imgcount 需要加载的图片数
   * @return 成功返回true
   */
  public boolean readFile(String avfile, String imagepath, String[] replaceFilenames, String[] sampleFilenames, int imgcount)
  {
    return readFile(avfile, imagepath, replaceFilenames, sampleFilenames, null, null, imgcount);
  }

  /**
   * 读取并加载一个AV文件
   * @param avfile 文件名
   * @param replaceFilenames 替换的图片名
   * @param sampleFilenames 待替换的图片
   * @param imgcount  需要加载的图片数
   * @return 成功返回true
   */
  public boolean readFile(String avfile, String[] replaceFilenames, String[] sampleFilenames, int imgcount)
  {
    // The image path is the folder part including the slash, so "a/b.av" gives "a/". With no
    // slash, or only a leading one, it stays null.
    int _idx = avfile.lastIndexOf('/');
    String imagepath = null;
    if (_idx != -1 && _idx > 0){
      imagepath = avfile.substring(0, _idx+1 );
    }
    return readFile(avfile, imagepath, replaceFilenames, sampleFilenames, null, null, imgcount);
  }


  /**
   * 读取并加载一个AV文件
   * @param avfile 文件名
   * @param imagepath 图片路径
   * @param replaceFilenames 替换的图片名
   * @param sampleFilenames 待替换的图片
   * @param color1 要替换的颜色
   * @param color2 被替换的颜色
   * @param imgcount 需要加载的图片数
   * @return 成功返回true
   */
  public boolean readFile(String avfile,
                          String imagepath,
                          String[] replaceFilenames,
                          String[] sampleFilenames,
                          int[] color1,
                          int[] color2,
                          int imgcount)
  {
    // Without sample names or target colours, the Av comes from Pool. Otherwise a new Av is built
    // here so the replaced images or colours apply only to this one.
    if (sampleFilenames == null && color2 == null)
      return readFile(avfile, imagepath, imgcount);
    else{
      av = new Av();
      // Images are loaded only after the AV data has been read. If the read fails, av is left
      // holding the unloaded object.
      if(av.readFile(avfile))
      {
        av.loadImages(imagepath,
                      replaceFilenames,
                      sampleFilenames,
                      color1,
                      color2,
                      hMirror,
                      imgcount);
        return true;
      } else
      {
        return false;
      }
    }
  }

  /**
   * 设定动作
   * @param idx 动作索引
   */
  public void setAct(int idx)
  {
    if (idx < 0)
      return;

    // An index past the last act leaves actID unchanged, but the frame is still clamped below.
    if (idx <= getActLength() - 1)
    {
      actID = (short) idx;
    }
    //对于帧所做的验证
    if (frame > getFrameLength(actID) - 1
        && getFrameLength(actID) - 1 >= 0)
    {
      frame = (short) (getFrameLength(actID) - 1);
    }

  }

  /**
   * 设定动作的Av对象
   * @param av Av
   */
  public void setAv(Av av) {
    this.av = av;
  }

  /**
   * 设定动作的指定帧
   * @param frame_index 帧索引
   */
  public void setFrame(int frame_index)
  {
    // An index past the last frame is ignored rather than clamped.
    if (frame_index <= getFrameLength(actID) - 1)
    {
      frame = (short) frame_index;
    }

  }

}
