/*
 * Runs a full-screen, soft-key-driven SMS purchase flow: a smsPay overload loads the command
 * texts, target numbers and per-message info texts, sets a state, and the host then forwards
 * paint, keyPressed and pointerPressed calls here. In mode 1 the service first looks for per-price
 * gate text in a Vector cached in a record store, and if no network-refreshed entry exists it
 * enters the network-wait state and starts a GetGateInfoByNet query, whose callBack merges the
 * reply into the cache, saves it and returns to the info screen. Each confirmed message goes to
 * SmsSender.charge with this object as listener, and chargeResult advances sendtimes until every
 * message is sent. The final outcome goes to the caller's SmsListener, and state, precmd,
 * cmdnumber, gateMsg and the cache are static, so all instances share them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SMSService implements SmsListener{
    /**
     * The state values 0 to 9 also index infoStartLines, which has exactly 10 slots.
     */
    private static final byte STATE_NONE = 0;
    private static final byte STATE_NETLINK = 1;
    private static final byte STATE_NETCANCEL = 2;
    private static final byte STATE_NETACCESSDENY = 3;
    private static final byte STATE_SHOWINFO = 4;
    private static final byte STATE_SENDING = 5;
    private static final byte STATE_SMSCANCEL = 6;
    private static final byte STATE_SUCCESS = 7;
    private static final byte STATE_SMSACCESSDENY = 8;
    private static final byte STATE_FAILURE = 9;
    /**
     * Static, so every instance shows and reacts to the same state.
     */
    private static byte state;
    /**
     * Counts messages already confirmed sent, and is the index into fullcmd, cmdnumber, precmd and
     * gateMsg for the next one.
     */
    private byte sendtimes;
    /**
     * 1 means precmd[sendtimes] is prefixed to fullcmd[sendtimes] when sending; 2 means fullcmd is
     * sent as given.
     */
    private byte mode;
    private String paySavedText = null;
    private int price;
    private static String[] precmd;
    private static String[] cmdnumber;
    private static String[] gateMsg;
    private String[] fullcmd;
    /**
     * Lines produced by the most recent paintMsg; keyPressed uses its length to limit scrolling,
     * so the limit reflects the last painted screen.
     */
    private String[] msgArr;
    private final String netlinkMsg = "正在更新游戏购买信息，请耐心等待...";
    private final String netCancelMsg = "您确定不更新游戏数据吗？按右软键返回继续更新，按左软键继续下一步购买流程。";

    private final String netdenyMsg = "您确定不更新游戏数据吗？按右软键重试，按左软键继续下一步购买流程。";
    private final String netdenyMsg2 = "重试失败，可能因为联网权限暂时被禁，下一次进入游戏可以恢复，按左软键继续下一步购买流程。";

    private final String cancelMsg = "您还未完成付费，请不要退出。按右软键返回继续购买，按左软键退出购买。";
    private final String sendingMsg = "正在发送短信，请不要退出，以免重复扣费!";
    private final String successMsg = "恭喜你购买成功,按右软键返回享受更多精彩内容。";
    private final String accessdenyMsg = "短信未发送成功，请检查游戏的短信发送权限是否被禁用。";
    private final String failureMsg = "短信发送失败，请检查手机的短信功能是否正确设置，返回重试。";
    private static short screenWidth = 240, screenHeight = 320;
    private SmsListener theListener = null;
    private boolean showScrollAlert;
    
    private int grayColor = 0x999999;
    private String showScrollAlertStr = "请按下滚动看完再确定";
    private String[] showScrollAlertStrArr;

    private String channelCode;

    private boolean swapSoftButton;
    private String gameCode;
    private boolean useNetUpdate = true;
    /**
     * First visible line of the message for each state, indexed by the state constants.
     */
    private byte[] infoStartLines = new byte[10];
    /**
     * Lines that fit between the top and bottom bars, each FONT_ROW_SPACE+4 high; if
     * FONT_ROW_SPACE were 20, (320-48)/20 gives 13.
     */
    private short showLines = (short) ((screenHeight - (Tools.FONT_ROW_SPACE+4)*2) / Tools.FONT_ROW_SPACE);
    private GetGateInfoByNet getGateInfoByNet;
    /**
     * Cache of GateInfo entries keyed by price, shared by all instances and mirrored in the record
     * store named by gateInfoRmsName.
     */
    private static Vector gateInfoVC;
    String gateInfoRmsName = "gateinfo2";
    /**
     * Raised on each network retry; once above zero, paint shows the second network-denied
     * message.
     */
    private int netRetryAmount;
    private boolean useProxy;

    /**
     * Taps in the 64x32 bottom-left or bottom-right corner act as the soft key drawn there,
     * swapped when swapSoftButton is set.
     */
    public void pointerPressed(int x , int y){
        if(Tools.checkBoxInter(0, screenHeight-32, 64, 32,x,y,1,1)){
            if(!swapSoftButton){
                keyPressed(Key.LEFT_SOFT);
            }else{
                keyPressed(Key.RIGHT_SOFT);
            }
        }else if(Tools.checkBoxInter(screenWidth-64, screenHeight-32, 64, 32,x,y,1,1)){
            if(!swapSoftButton){
                keyPressed(Key.RIGHT_SOFT);
            }else{
                keyPressed(Key.LEFT_SOFT);
            }
        }
     }

    public void setSwapSoftButton(boolean b){
        swapSoftButton = b;
    }

    public SMSService() {
        showScrollAlertStrArr = Tools.splitStringByWidth(showScrollAlertStr,screenWidth-8);
        // Only reads the store while the static cache is empty, so later instances reuse the copy
        // in memory.
        if(gateInfoVC==null||gateInfoVC.size()==0){
            readGateInfoFromRms();
        }
    }


    /**
     * Result 0 advances to the next message or to success, 2 shows the permission screen and 1 the
     * failure screen; any other value leaves the state at sending. With two messages, the first
     * success gives sendtimes 1 and the info screen, and the second gives success.
     */
    @Override
    public void chargeResult(int result, String info) {
        if(result == 0){
            sendtimes++;
            if(sendtimes<gateMsg.length){
                state = STATE_SHOWINFO;
                // Resets scrolling so the next message's info is shown from its first line.
                infoStartLines[STATE_SHOWINFO]=0;
            }else{
                state = STATE_SUCCESS;
            }
        }else if(result == 2){
            state = STATE_SMSACCESSDENY;
        }else if(result == 1){
            state = STATE_FAILURE;
        }
    }

    public boolean isUseNetUpdate() {
        return useNetUpdate;
    }

    public boolean isUseProxy() {
        return useProxy;
    }

    /**
     * Any key first hides the scroll alert. In every state, game action 1 moves the window up one
     * line and 6 moves it down; no branch exists for STATE_SENDING or STATE_NONE, so keys do
     * nothing there.
     */
    public void keyPressed(int gameAction) {
        showScrollAlert = false;
        if(state==STATE_NETLINK){
            if(gameAction == Key.RIGHT_SOFT){
                state = STATE_NETCANCEL;
            }
        }else if(state==STATE_NETCANCEL){
            if(gameAction == Key.RIGHT_SOFT){
                infoStartLines[state] = 0;
                state = STATE_NETLINK;
            }else if(gameAction == Key.LEFT_SOFT){
                state = STATE_SHOWINFO;
            }else if(gameAction==1){
                // Scrolling up stops at the first line.
                if(infoStartLines[state]>0){
                    --infoStartLines[state];
                }
            }else if(gameAction==6){
                // Scrolling down is allowed only while lines remain below the window; with 20
                // lines and 13 visible, the start line stops at 7.
                if(msgArr!=null&&msgArr.length-infoStartLines[state]>showLines){
                    ++infoStartLines[state];
                }
            }
        }else if(state==STATE_NETACCESSDENY){
            if(gameAction == Key.LEFT_SOFT){
                state = STATE_SHOWINFO;
            }else if(gameAction == Key.RIGHT_SOFT){
                infoStartLines[state] = 0;
                state = STATE_NETLINK;
                ++netRetryAmount;
                getGateInfoByNet.setUseProxy(useProxy);
                getGateInfoByNet.queryGameSmsCmd(gameCode, channelCode, price);
            }else if(gameAction==1){
                if(infoStartLines[state]>0){
                    --infoStartLines[state];
                }
            }else if(gameAction==6){
                if(msgArr!=null&&msgArr.length-infoStartLines[state]>showLines){
                    ++infoStartLines[state];
                }
            }
        }else if(state==STATE_SHOWINFO){
            if(gameAction == Key.LEFT_SOFT){
                // Confirming is refused until the text is scrolled to its end; the alert is shown
                // instead, and any next key hides it.
                if(msgArr!=null&&msgArr.length-infoStartLines[state]>showLines){
                    showScrollAlert = true;
                }else{
                    // The state is set before charging, so any state chargeResult sets while
                    // charge runs is not overwritten.
                    state = STATE_SENDING;
                    if(mode == 1){
                        SmsSender.charge(precmd[sendtimes]+fullcmd[sendtimes],cmdnumber[sendtimes], this);
                    }else{
                        SmsSender.charge(fullcmd[sendtimes],cmdnumber[sendtimes], this);
                    }
                }
            }else if(gameAction == Key.RIGHT_SOFT){
                state = STATE_SMSCANCEL;
            }else if(gameAction==1){
                 if(infoStartLines[state]>0){
                     --infoStartLines[state];
                 }
             }else if(gameAction==6){
                 if(msgArr!=null&&msgArr.length-infoStartLines[state]>showLines){
                     ++infoStartLines[state];
                 }
             }
        }else if(state==STATE_SMSCANCEL){
            if(gameAction == Key.LEFT_SOFT){
                // Quitting reports result 1 to the caller and drops to state 0, where paint draws
                // only the header.
                theListener.chargeResult(1, "用户退出付费");
                state=0;
            }else if(gameAction == Key.RIGHT_SOFT){
                state = STATE_SHOWINFO;
            }else if(gameAction==1){
                if(infoStartLines[state]>0){
                    --infoStartLines[state];
                }
            }else if(gameAction==6){
                if(msgArr!=null&&msgArr.length-infoStartLines[state]>showLines){
                    ++infoStartLines[state];
                }
            }
        }else if(state==STATE_SUCCESS){
            if(gameAction == Key.RIGHT_SOFT){
                // Reports success with empty info only after the user leaves the success screen.
                theListener.chargeResult(0, "");
                state=0;
            }else if(gameAction==1){
                if(infoStartLines[state]>0){
                    --infoStartLines[state];
                }
            }else if(gameAction==6){
                if(msgArr!=null&&msgArr.length-infoStartLines[state]>showLines){
                    ++infoStartLines[state];
                }
            }
        }else if(state==STATE_SMSACCESSDENY||state==STATE_FAILURE){
            // Both error screens return to the info screen with sendtimes unchanged, so the same
            // message is offered again.
            if(gameAction == Key.RIGHT_SOFT){
                state = STATE_SHOWINFO;
            }else if(gameAction==1){
                if(infoStartLines[state]>0){
                    --infoStartLines[state];
                }
            }else if(gameAction==6){
                if(msgArr!=null&&msgArr.length-infoStartLines[state]>showLines){
                    ++infoStartLines[state];
                }
            }
        }
    }

    /**
     * Wraps msg into msgArr and draws showLines lines starting at this state's start line, one
     * FONT_ROW_SPACE apart below the header bar. The bottom bar is always drawn; the scroll arrows
     * only when showArrow is set.
     */
    private void paintMsg(Graphics g,String msg,boolean showBar,boolean showArrow){
         // Re-split on every paint, which also refreshes the scroll limit keyPressed relies on.
         msgArr = Tools.splitStr(msg, "\n",screenWidth-4);
         for(int i=infoStartLines[state];msgArr!=null&&i<msgArr.length&&i<infoStartLines[state]+showLines;i++){
             g.drawString(msgArr[i], 2, Tools.FONT_ROW_SPACE+4+(i-infoStartLines[state])*Tools.FONT_ROW_SPACE, 0);
         }
         paintBar(g,0, screenHeight-Tools.FONT_ROW_SPACE-4, screenWidth, Tools.FONT_ROW_SPACE+4);
         if(showArrow){
         paintUpTriangle(g,screenWidth/2,screenHeight-17);
         paintDownTriangle(g,screenWidth/2,screenHeight-7);
         }
    }


       /**
        * Clears to black, draws the header bar and title, then the current state's text and
        * soft-key labels. Anchors follow MIDP Graphics: 17 is HCENTER|TOP, 36 is LEFT|BOTTOM and
        * 40 is RIGHT|BOTTOM, so labels sit in the bottom corners.
        */
       public void paint(Graphics g) {
           g.setClip(0, 0, screenWidth, screenHeight);
           g.setColor(0x0);
           g.fillRect(0, 0, screenWidth, screenHeight);
           paintBar(g,0, 0, screenWidth, Tools.FONT_ROW_SPACE+4);
           g.setColor(0xffffff);
           g.drawString("提示信息",screenWidth/2, 2,17);
           if(state==STATE_NETLINK){
        		   paintMsg(g,netlinkMsg,true,false);
        		   g.setColor(0xffffff);
        		   if(!swapSoftButton){
        			   g.drawString("返回", screenWidth - 4, screenHeight-2, 40);
        		   }else{
        			   g.drawString("返回", 4, screenHeight-2, 36);
        		   }
           }else if(state==STATE_NETCANCEL){
        		   paintMsg(g,netCancelMsg,true,true);
        		   g.setColor(0xffffff);
        		   if(!swapSoftButton){
        			   g.drawString("下一步", 4, screenHeight-2, 36);
        			   g.drawString("返回", screenWidth - 4, screenHeight-2, 40);
        		   }else{
        			   g.drawString("下一步", screenWidth-4, screenHeight-2, 40);
        			   g.drawString("返回", 4, screenHeight-2, 36);
        		   }
           }else if(state==STATE_NETACCESSDENY){
        	   // After at least one retry, the message that stops offering further retries is
        	   // shown.
        	   if(netRetryAmount>0) paintMsg(g,netdenyMsg2,true,true);
        	   else paintMsg(g,netdenyMsg,true,true);
        	   g.setColor(0xffffff);
        	   if(!swapSoftButton){
        		   g.drawString("下一步", 4, screenHeight-2, 36);
        		   g.drawString("重试", screenWidth - 4, screenHeight-2, 40);
        	   }else{
        		   g.drawString("下一步", screenWidth-4, screenHeight-2, 40);
        		   g.drawString("重试", 4, screenHeight-2, 36);
        	   }

           }else if(state==STATE_SHOWINFO){
        	   if(gateMsg != null){
        		   String msg;
        		   // The first message adds payInfo and the total count; later ones give progress.
        		   // With three messages and sendtimes 1, it reports 1 sent, 2 remaining and asks
        		   // to confirm the 2nd.
        		   if(sendtimes==0){
        			   msg = paySavedText+
        			   "\n "+
        			   "\n需要发送"+gateMsg.length+"条短信。请点击确认第1条。\n"+
        			   gateMsg[0];
        		   }else{
        			   msg = "您已发送"+sendtimes+"条,还需发送"+(gateMsg.length-sendtimes)+"条,请点击确认第"+(sendtimes+1)+"条。\n" +
        			   gateMsg[sendtimes];
        		   }
                   paintMsg(g,msg,true, true);
        	   }
        	   g.setColor(0xffffff);
        	   // 信息未滚动到底时，确定键显示为灰色
        	   if(!swapSoftButton){
        		   // The confirm label is grayed with the same test keyPressed uses to refuse
        		   // confirming.
        		   if(msgArr!=null&&msgArr.length-infoStartLines[state]>showLines){
        			   g.setColor(grayColor);
        		   }
        		   g.drawString("确定", 4, screenHeight-2, 36);
        		   g.setColor(0xffffff);
        		   g.drawString("返回", screenWidth - 4, screenHeight-2, 40);
        	   }else{
        		   if(msgArr!=null&&msgArr.length-infoStartLines[state]>showLines){
        			   g.setColor(grayColor);
        		   }
        		   g.drawString("确定", screenWidth-4, screenHeight-2, 40);
        		   g.setColor(0xffffff);
        		   g.drawString("返回", 4, screenHeight-2, 36);
        	   }
        	   if(showScrollAlert&&showScrollAlertStrArr!=null){
        		   // The alert box is centred vertically: its height is the alert's line count
        		   // times FONT_ROW_SPACE plus 4, and its top is half the leftover screen height
        		   // minus 2.
        		   paintBar(g,2, (screenHeight-showScrollAlertStrArr.length*Tools.FONT_ROW_SPACE)/2-2,screenWidth-4,showScrollAlertStrArr.length*Tools.FONT_ROW_SPACE+4);
        		   g.setColor(0xffffff);
        		   for(int i=0;i<showScrollAlertStrArr.length;i++){
        			   g.drawString(showScrollAlertStrArr[i], 4, (screenHeight-showScrollAlertStrArr.length*Tools.FONT_ROW_SPACE)/2-1+Tools.FONT_ROW_SPACE*i, 0);
        		   }
        	   }
           }else if(state==STATE_SMSCANCEL){
        	   if(sendtimes>0){
        		   paintMsg(g,"您已发送了"+sendtimes+"条，请勿中途退出，以免下次重复扣费！",true,true);
        	   }else{
        		   paintMsg(g,cancelMsg,true,true);
        	   }
        	   g.setColor(0xffffff);
        	   if(!swapSoftButton){
        		   g.drawString("退出", 4, screenHeight-2, 36);
        		   g.drawString("返回", screenWidth - 4, screenHeight-2, 40);
        	   }else{
        		   g.drawString("退出", screenWidth-4, screenHeight-2, 40);
        		   g.drawString("返回", 4, screenHeight-2, 36);
        	   }
           }else if(state==STATE_SENDING){
        	   // Shows which message is being sent, with no arrows or soft-key labels, since keys
        	   // are ignored in this state.
        	   paintMsg(g,sendingMsg+"\n正在发送第"+(sendtimes+1)+"条短信...",false,false);
           }else if(state==STATE_SUCCESS){
        	   paintMsg(g,successMsg,true,true);
        	   g.setColor(0xffffff);
        	   if(!swapSoftButton){
        		   g.drawString("返回", screenWidth - 4, screenHeight-2, 40);
        	   }else{
        		   g.drawString("返回", 4, screenHeight-2, 36);
        	   }
           }else if(state==STATE_SMSACCESSDENY){
        	   paintMsg(g,accessdenyMsg,true,true);
        	   g.setColor(0xffffff);
        	   if(!swapSoftButton){
        		   g.drawString("返回", screenWidth - 4, screenHeight-2, 40);
        	   }else{
        		   g.drawString("返回", 4, screenHeight-2, 36);
        	   }
           }else if(state==STATE_FAILURE){
        	   paintMsg(g,failureMsg,true,true);
        	   g.setColor(0xffffff);
        	   if(!swapSoftButton){
        		   g.drawString("返回", screenWidth - 4, screenHeight-2, 40);
        	   }else{
        		   g.drawString("返回", 4, screenHeight-2, 36);
        	   }
           }
       }

       /**
        * Fills the bar, then draws a black outline inset one pixel from its edge.
        */
       private void paintBar(Graphics g,int x,int y,int w,int h){
      		  int barcolor=0x2b4355;
              g.setColor(barcolor);
      		  g.fillRect(x,y,w,h);
      		  g.setColor(0);
      		  g.drawRect(x+1,y+1,w-3,h-3);
        }

       /**
        * The downward triangle is white while lines remain below the window and gray at the end;
        * its tip is at zy.
        */
       private void paintDownTriangle(Graphics g,int zx,int zy){
    	   if(msgArr!=null&&msgArr.length-infoStartLines[state]>showLines){
    		   g.setColor(0xffffff);
    	   }else{
    	       g.setColor(grayColor);
    	   }
    	   g.fillTriangle(zx,zy,zx+4, zy-4,zx-4, zy-4);
       }
       /**
        * The upward triangle is gray at the first line and white once scrolled; its tip is at zy.
        */
       private void paintUpTriangle(Graphics g,int zx,int zy){
    	   if(infoStartLines[state]==0){
    		   g.setColor(grayColor);
    	   }else{
    	       g.setColor(0xffffff);
    	   }
    	   g.fillTriangle(zx,zy,zx-5, zy+5,zx+5, zy+5);
       }

       public void setUseNetUpdate(boolean useNet) {
           this.useNetUpdate = useNet;
       }

       public void setUseProxy(boolean useProxy) {
           this.useProxy = useProxy;
       }

       /**
        * Sizes are static, so the change applies to all instances; showLines and the wrapped alert
        * are recomputed, while messages are re-wrapped on the next paint anyway.
        */
       public void setWindowSize(int width, int height) {
    	   screenWidth = (short)width;
    	   screenHeight = (short)height;
    	   showLines = (short) ((screenHeight - (Tools.FONT_ROW_SPACE+4)*2) / Tools.FONT_ROW_SPACE);
    	   showScrollAlertStrArr = Tools.splitStringByWidth(showScrollAlertStr,screenWidth-8);
       }

       /**
        * Single-message mode 2: values are wrapped in one-element arrays and the info screen is
        * shown at once, with no cache lookup or network query.
        */
       public final void smsPay(String cmd,String phonenumber,String gateInfo,String payInfo,
               SmsListener listener){
    	   mode = 2;
    	   theListener = listener;
    	   paySavedText = payInfo;
    	   fullcmd = new String[]{cmd};
    	   cmdnumber = new String[]{phonenumber};
    	   gateMsg = new String[]{gateInfo};
    	   SMSService.state = STATE_SHOWINFO;
    	   sendtimes = 0;
       }

       /**
        * The arrays are used as given and indexed together by sendtimes; gateInfo's length sets
        * how many messages are sent, so cmd and phonenumber need at least that many entries.
        */
       public final void smsPay(String[] cmd,String[] phonenumber,String[] gateInfo,String payInfo,
    		   SmsListener listener){
    	   mode = 2;
    	   theListener = listener;
    	   paySavedText = payInfo;
    	   fullcmd = cmd;
    	   cmdnumber = phonenumber;
    	   gateMsg = gateInfo;
    	   SMSService.state = STATE_SHOWINFO;
    	   sendtimes = 0;
       }

       public final void smsPay(int price,String precmd,String cmdnumber,String gateInfo,String gameCode,String channelCode,String phoneCode,String chargeCode  ,String subChargeCode,String subchannel,
    		   String payInfo,SmsListener listener){
    	   // Wraps the single values in one-element arrays for the array overload.
    	   smsPay(price,new String[]{precmd},new String[]{cmdnumber},new String[]{gateInfo},gameCode,channelCode,phoneCode,chargeCode,subChargeCode, subchannel, payInfo,listener);
       }

       /**
        * Mode 1: stores the codes for retries, then either goes straight to the info screen or
        * first tries the cache and, if needed, the network.
        */
       public final void smsPay(int price,String[] precmds,String[] cmdnumbers,String[] gateInfos,String gameCode,String channelCode,String phoneCode,String chargeCode ,String subChargeCode,String subchannel,
    		   String payInfo,SmsListener listener){
    	   mode = 1;
    	   theListener = listener;
    	   paySavedText = payInfo;
    	   fullcmd = new String[precmds.length];
    	   for(int i =0;i<fullcmd.length;i++){
    		   // Every entry is the same command built from the codes; a null subchannel adds
    		   // nothing.
    		   fullcmd[i] = "D"+gameCode+channelCode+phoneCode+"S"+chargeCode+subChargeCode+(subchannel!=null?subchannel:"");
    	   }
    	   this.gameCode = gameCode;
    	   this.channelCode = channelCode;
    	   this.price = price;
       sendtimes = 0;
       netRetryAmount = 0;
       SMSService.precmd = precmds;
       SMSService.cmdnumber = cmdnumbers;
       SMSService.gateMsg = gateInfos;
       if(useNetUpdate){
        // True only for a cache entry refreshed by the network in this run, so the first purchase
        // at a given price after start-up still queries the network. Even when it returns false, a
        // valid cached entry has already replaced precmd, cmdnumber and gateMsg.
        boolean foundGate = getGateInfoFromVC(price);
        if(foundGate){
            SMSService.state = STATE_SHOWINFO;
        }else{
            SMSService.state = STATE_NETLINK;
            getGateInfoByNet = new GetGateInfoByNet();

            // Set before the query because callBack files the reply in the cache under this price.
            getGateInfoByNet.currentPrice = price;
            getGateInfoByNet.setUseProxy(useProxy);
            getGateInfoByNet.queryGameSmsCmd(gameCode, channelCode, price);
        }
       }else{
          SMSService.state = STATE_SHOWINFO;
       }
   }

       /**
        * One cache entry per price; gateStr holds the raw text parsed by getGateInfoFromVC, and
        * haveNetUpdate is set only by callBack.
        */
       class GateInfo{
           boolean haveNetUpdate;
           int price;
           String gateStr;
       }

       // 格式：条数(byte)，之后每条为价格(int)和通道信息(UTF)
       private final void saveGateInfoToRms() {
    	   // The store is deleted and recreated so it always ends up with one record holding the
    	   // whole cache. The count is written as one byte, matching readByte in
    	   // readGateInfoFromRms.
    	   RecordStore rs = null;
    	   byte[] data = (byte[])null;
    	   try {
    		   ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		   DataOutputStream dos = new DataOutputStream(baos);
    		   if(gateInfoVC!=null&&gateInfoVC.size()!=0){
    			   dos.writeByte(gateInfoVC.size());
    			   for(int i=0;i<gateInfoVC.size();i++){
    				   GateInfo gateInfo = (GateInfo)gateInfoVC.elementAt(i);
    				   dos.writeInt(gateInfo.price);
    				   dos.writeUTF(gateInfo.gateStr);
    			   }
    		   }else{
    			   dos.writeByte(0);
    		   }
    		   data = baos.toByteArray();
    		   // Opening with create set first ensures the store exists, so the delete that
    		   // follows finds it.
    		   rs = RecordStore.openRecordStore(gateInfoRmsName, true);
    		   rs.closeRecordStore();
    		   RecordStore.deleteRecordStore(gateInfoRmsName);
    		   rs = RecordStore.openRecordStore(gateInfoRmsName, true);
    	   } catch (RecordStoreFullException e) {
    		   e.printStackTrace();
    	   } catch (RecordStoreNotFoundException e) {
    	   } catch (RecordStoreException e) {
    		   e.printStackTrace();
    	   } catch (IOException e) {
    		   e.printStackTrace();
    	   }
    	   try{
    		   rs.addRecord(data, 0, data.length);
    		   rs.closeRecordStore();
    	   }catch(Exception e){
    		   e.printStackTrace();
    	   }
       }

       /**
        * Only the first record is read; a missing store leaves data null and the cache unchanged,
        * and a count of zero or less sets the cache to null.
        */
       private final void readGateInfoFromRms() {
    	   byte[] data = (byte[])null;
    	   try {
    		   RecordStore rs = RecordStore.openRecordStore(gateInfoRmsName, false);
    		   if (rs != null) {
    			   RecordEnumeration enumRec = rs.enumerateRecords(null,null,false);
    			   if(enumRec.hasNextElement()){
    				   int rId = enumRec.nextRecordId();
    				   data = rs.getRecord(rId);
    			   }
    		   }
    		   if (rs != null) {
    			   rs.closeRecordStore();
    		   }
    	   } catch (RecordStoreFullException e) {
    		   e.printStackTrace();
    	   } catch (RecordStoreNotFoundException e) {
    		   //第一次打开游戏时还没有rms
    	   } catch (RecordStoreException e) {
    	   }
    	   if(data != null){
    		   ByteArrayInputStream bais = new ByteArrayInputStream(data);

    		   DataInputStream dis = new DataInputStream(bais);
    		   try {
    			   byte count = dis.readByte();
    			   if(count>0){
    				   gateInfoVC = new Vector();
    				   for(int i=0;i<count;i++){
    					   GateInfo gateInfo = new GateInfo();
    					   gateInfo.price = dis.readInt();
    					   gateInfo.gateStr = dis.readUTF();
    					   // Entries read from storage count as not network-updated, so
    					   // getGateInfoFromVC returns false for them and the purchase still
    					   // queries the network.
    					   gateInfo.haveNetUpdate = false;
    					   gateInfoVC.addElement(gateInfo);
    				   }
    			   }else{
    				   gateInfoVC = null;
    			   }
    		   } catch (IOException e) {
    			   e.printStackTrace();
    		   }


    	   }

       }

       /**
        * Takes the first entry for the price and pulls the precmd, number and info lists from its
        * text with Tools.getStrLineArr. Any missing list, an empty info list or differing lengths
        * returns false with nothing replaced.
        */
       private boolean getGateInfoFromVC(int price){
           for(int i=0;gateInfoVC!=null&&i<gateInfoVC.size();i++){
               GateInfo gateInfo = (GateInfo)gateInfoVC.elementAt(i);
               if(gateInfo.price != price){
                   continue;
               }
               String[] gatePrecmd = Tools.getStrLineArr(gateInfo.gateStr, "precmd:", "end");
               String[] gateNumber = Tools.getStrLineArr(gateInfo.gateStr, "number:", "end");
               String[] gateInfoMsg = Tools.getStrLineArr(gateInfo.gateStr, "info:", "end");
               if(gatePrecmd==null||gateNumber==null||gateInfoMsg==null||gateInfoMsg.length==0
                       ||gatePrecmd.length!=gateInfoMsg.length||gateNumber.length!=gateInfoMsg.length){
                   return false;
               }
               precmd = gatePrecmd;
               cmdnumber = gateNumber;
               gateMsg = gateInfoMsg;
               // Pads fullcmd to one command per message by repeating its first entry: with one
               // command and three messages it becomes three copies of that command.
               if(fullcmd!=null&&fullcmd.length>0&&fullcmd.length<gateMsg.length){
                   String[] cmds = new String[gateMsg.length];
                   for(int j=0;j<cmds.length;j++){
                       cmds[j] = j<fullcmd.length?fullcmd[j]:fullcmd[0];
                   }
                   fullcmd = cmds;
               }
               System.out.println("gateInfo.haveNetUpdate="+gateInfo.haveNetUpdate);
               return gateInfo.haveNetUpdate;
           }
           return false;
       }

       /**
        * 联网获取短信购买信息的子类,用带缓存的方式购买
        */
       class GetGateInfoByNet extends NetPay{
       public int currentPrice;

       /**
        * Handles only act 10. On success, non-empty data replaces or appends the entry for
        * currentPrice, marks it network-updated and saves the whole cache. Every outcome then
        * reloads the arrays from the cache and restarts at the first message; only result 1 leads
        * to the retry screen, and any other failure goes straight to the info screen with whatever
        * arrays are loaded.
        */
       @Override
       public void callBack(int act,int result, String strData) {
           // result :0-成功 1-取消 其他-失败。
           if(act == 10){
              if(result == 0){
                  // Empty data skips caching but still falls through to the lookup and the info
                  // screen.
                  if(strData==null||strData.equals("")){
                  }else{
                      if(gateInfoVC == null){
                          gateInfoVC = new Vector();
                      }
                      boolean found = false;
                      for(int i=0;i<gateInfoVC.size();i++){
                          GateInfo gateInfo = (GateInfo)gateInfoVC.elementAt(i);
                          if(gateInfo.price == currentPrice){
                              gateInfo.gateStr = strData;
                              gateInfo.haveNetUpdate = true;
                              found = true;
                              break;
                          }
                      }
                      if(!found){
                          GateInfo gateInfo = new GateInfo();
                          gateInfo.price = currentPrice;
                          gateInfo.gateStr = strData;
                          gateInfo.haveNetUpdate = true;
                          gateInfoVC.addElement(gateInfo);
                      }
                      // Writes the whole cache, not just the changed entry.
                      saveGateInfoToRms();
                      System.out.println("联网获取通道信息");
                  }
                  getGateInfoFromVC(currentPrice);
                  SMSService.state = STATE_SHOWINFO;
                  sendtimes = 0;
              }else if(result == 1){
            	  System.out.println("用户拒绝联网");
                  getGateInfoFromVC(currentPrice);
                  SMSService.state = STATE_NETACCESSDENY;
                  sendtimes = 0;
              }else{
            	  System.out.println("联网失败");
                  getGateInfoFromVC(currentPrice);
                  SMSService.state = STATE_SHOWINFO;
                  sendtimes = 0;
              }
           }
       }
       }

}
