/**
 * 事件数据
 */
public final class Event {
	short id;// 完成后记录的编号，0不记录

	byte type;// 0-普通 1-自由视角可见 2~4-采集 5-标记

	String name;

	short[] area;// x,y,w,h

	boolean isAuto;// 进入区域自动触发

	boolean loop;// 可重复

	boolean enable;

	String[][] script;

	short[] tempPosition;// 换场景的目标x,y,方向

	/**
	 * The array's length depends on the focus type, since a point needs x and y but a role needs
	 * one number.
	 */
	short[] focus;// 场景,焦点类型,x,y或角色编号

	MySprite chatSprite;// 对话的NPC
}
