/**
 * 短信计费参数操作类
 *
 */
public final class SmsConfig
{
    /**
     * Rotated by getSmsPhone so each call uses the next number.
     */
    static byte phoneIndex;//短信的目标号码的索引
    static String[] smsCommands;
    static byte smsCommandUseType;
    /**
     * Shared by both modes of getSmsCommand, which rotate through prefixes or commands with it.
     */
    static byte smsIndex;//短信的模式索引
    static String[] smsPrefix;
    static String[] smsPhoneNum;
    static byte needCount;
    static byte mode;
    static String smsMsg;
    static String gameId;
    static String channelId;
    static byte smsPrice;//短信总价
    static String aboutus;
    static byte sendTimes;
    /**
     * -1 until readConfig sets it.
     */
    static int maxPayTotal = -1;
    static String addMenu;
    static String addMenuLink;
    static String adMsg;
    static String[] logos;
    static short[] logoTime;
    static int[] logoBgColor;
    static String sub;
    static boolean useFreeCode;
    static String CPID;
    static String GAMEID;
    static int smsNum;
    static String channelCode;
    static byte doFeeIndex;
    static String chargeType = "00";
    static String chargeNum = "00";
    
    static int[] modelnum = {
        335,366,374,392,408,
        0,0,0,0,
        333,375,381,377,376,380,
        0,0,0,0,
        334,370,372,378,385,352,321,397,382,
        0,
        371,386,383,
        0,0,0,0,0,0,0,0,0,
        398,367,402,403,394,406,390,388,409,
        0
    };
    
    /**
     * 读取短信计费参数
     */
    public static void readConfig()
    {
        // Every setting comes from this one file, read key by key with the Tools helpers.
        String file = Tools.readUTFFile("/bin/sms.txt");
        addMenu = Tools.getStrProperty(file, "addMenu");
        addMenuLink = Tools.getStrProperty(file, "addMenuLink");
        logos = Tools.getStrArrProperty(file, "logo");
        logoTime = Tools.getShortArrProperty(file, "logoTime");
        logoBgColor = Tools.getIntArrProperty(file, "logoBgColor");
        aboutus = Tools.getSubString(file, "aboutus:", "aboutusEnd");
        mode = Tools.getByteProperty(file, "mode");
        smsCommands = Tools.getStrArrProperty(file, "smsCommand");
        smsPrefix = Tools.getStrArrProperty(file, "smsPrefix");
        smsPhoneNum = Tools.getStrArrProperty(file, "smsPhoneNum");
        smsCommandUseType = Tools.getByteProperty(file, "smsCommandUseType");
        smsMsg = Tools.getStrProperty(file, "smsMsg");
        gameId = Tools.getStrProperty(file, "gameId");
        channelId = Tools.getStrProperty(file, "channelId");
        smsPrice = Tools.getByteProperty(file, "price");
        sendTimes = Tools.getByteProperty(file, "sendTimes");
        // Zero, negative or missing is raised to 1.
        if(sendTimes <= 0)sendTimes = 1;
        maxPayTotal = Tools.getIntProperty(file, "maxPayTotal");
        adMsg = Tools.getStrProperty(file, "adMsg");
        needCount = Tools.getByteProperty(file, "needCount");
        useFreeCode = Tools.getBooleanProperty(file, "useFreeCode");
        // The application property, when present, overrides the file value: 1 means true, anything
        // else false.
        String isfree = Main.self.getAppProperty("useFreeCode");
        if(isfree != null){
            if(isfree.equals("1")){
                useFreeCode = true;
            }else{
                useFreeCode = false;
            }
        }
        smsNum = Tools.getIntProperty(file, "smsNum");
        CPID = Tools.getStrProperty(file, "CPID");
        GAMEID = Tools.getStrProperty(file, "GAMEID");
        channelCode = Tools.getStrProperty(file, "channelCode");
        
        //存在yicha.txt时改用其中的计费命令和号码
        String[] yicha = Tools.splitStr(Tools.readUTFFile("/yicha.txt",false),"|");
        // When /yicha.txt is present, its first two |-separated fields replace the commands and
        // numbers with one each, and mode becomes 2. The file needs at least two fields.
        if(yicha != null){
            mode = 2;
            smsCommands = new String[1];
            smsPhoneNum = new String[1];
            smsCommands[0] = yicha[0];
            smsPhoneNum[0] = yicha[1];
        }
    }
    
    /**
     * 读取子渠道
     */
    public static void readSubChannels()
    {
    	// When not null, this is appended to every mode 1 command.
    	sub = Tools.readUTFFile("/bin/subChannels.txt",false);
    }
        
    /**
     * 获取计费命令
     */
    public static String getSmsCommand(int type)
    {
    	String cmd = null;
        // Mode 1 builds the command from parts: prefix, D, gameId, channelId, Config.modelNo, S,
        // then the type's smsAllType value and the type, each padded to two digits, then sub if
        // read. For type 3 with value 5 the tail is S0503.
        if(SmsConfig.mode == 1 && SmsConfig.smsPrefix != null){
            StringBuffer bf = new StringBuffer();
            
            // Wraps first, since the same index may have run past a shorter array in the other
            // mode.
            if(smsIndex >= smsPrefix.length) smsIndex = 0;
            bf.append(smsPrefix[smsIndex]);
            bf.append("D");
            bf.append(gameId);
            bf.append(channelId);
            bf.append(Config.modelNo);
            bf.append("S");
            if(SmsPan.smsAllType[type][1] < 10){
                bf.append("0" + SmsPan.smsAllType[type][1]);
            }else{
                bf.append(SmsPan.smsAllType[type][1]);
            }
            if(type < 10){
                bf.append("0" + type);
            }else{
                bf.append(type);
            }
            
            if(sub != null){
            	bf.append(sub);
            }
            
            cmd = bf.toString();
            // Advances after use so repeated charges rotate through the prefixes.
            smsIndex++;
            if(smsIndex >= smsPrefix.length) smsIndex = 0;
        }else if(mode == 2 && SmsConfig.smsCommands != null){
            // Mode 2 returns the fixed commands in rotation; any other mode, or a missing array,
            // gives null.
            if(smsIndex >= smsCommands.length) smsIndex = 0;
            cmd = smsCommands[smsIndex];
            smsIndex++;
            if(smsIndex >= smsCommands.length) smsIndex = 0;
        }
        return cmd;
    }
    
    /**
     * 获取计费电话号码
     */
    public static String getSmsPhone()
    {
    	String phone = null;
        // Numbers rotate on their own index, apart from the command rotation; null when none were
        // read.
        if(smsPhoneNum != null){
            if(phoneIndex >= smsPhoneNum.length) phoneIndex = 0;
            phone = smsPhoneNum[phoneIndex];
            phoneIndex++;
            if(phoneIndex >= smsPhoneNum.length) phoneIndex = 0;
        }
        return phone;
    }
}
