/*
 * Loads task definitions once from /bin/task.txt into static tables that share one row index. It
 * builds Task objects that unpack one row's accept, completion and award codes into typed fields,
 * and it manages the player's task list in GameData.tasks. A task is accepted by addTask (state
 * DOING) and becomes complete either through completeTask or when isComplete finds its kill, item,
 * equipment, material, level, money and event conditions met. finishedTask then pays the awards,
 * drops the task from the list and records its number in finishedTaskNums. Kill progress is kept
 * in curKilledEnemy and fed by updataKillEnemyAmount, save and load move the list and the finished
 * numbers through one fixed byte layout, and the drawing helpers lay out the info panel and
 * level-up rows against SystemPan's scroll offset.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instances hold one task's unpacked conditions, awards and progress, while the static members
 * hold the shared definition tables and the finished-task record that clearData resets.
 */
public final class Task
{
    /**
     * numbers[i] is the task number of row i, and names, notes, types and the three condition
     * tables use the same row index, so one getTaskNumberIndex result indexes all of them.
     * finishedTaskNums gains a number each time finishedTask hands a task in, and save and load
     * persist it.
     */
    static short[] numbers, finishedTaskNums;
    private static String[] names, notes;
    /**
     * Wrapped note lines cached for drawTaskInfo; since they are only rebuilt while this is null
     * and it is static, showing another task's note needs it set back to null first.
     */
    static String[] strArr1;
    /**
     * Per row, a list of entries each parsed from one '|'-separated piece of the file field;
     * entry[0] is the condition or award code and the following shorts are its arguments, read by
     * init and isAllowAccept. A row stays null when its field was -1 or 0.
     */
    private static short[][][] acceptConditions, completeConditions, awards;
    static short typeNum = 2;
    /**
     * arrow05 is loaded lazily from /sys/arrow05.png by the drawing helpers, which only ever show
     * its right half.
     */
    static Image arrow05, taskImg[];
    //1表示剧情任务 2表示一般任务
    private final static byte TASK_MAIN = 1;
    static final byte TASK_COMMAN = 2;
    static final byte STATE_Complete = 2;
    static final byte STATE_DOING = 1;
    /**
     * Progress states saved as one byte: addTask sets DOING, completeTask sets Complete, and
     * isComplete answers true at once for Complete.
     */
    static final byte STATE_WAIT = 0;
    private int id = Equip.getMaxId();
    byte state = STATE_WAIT;
    /**
     * Item pairs {item id, count} from completion code 2, compared with GameData.getItemCount.
     */
    short[][] getItems;
    /**
     * needItems and needEquips are accept pairs {id, count}; killedEnemy, getEquips and getMats
     * are completion pairs; the award arrays hold award entries, with awardEquips rows possibly
     * three long and awardSkills rows as {role id, skill id}.
     */
    private short[][] needItems, needEquips, killedEnemy, getEquips, getMats,
            awardItems, awardEquips, awardSkills, awardStuff;
    /**
     * needPartners and needCompleteTasks hold single ids from accept codes 3 and 4. awardExp is
     * the award code 1 entry without its code, so awardExp[0] is the experience and any later
     * values are the role ids that receive it.
     */
    private short[] needPartners, needCompleteTasks, awardExp;
    //接任务时需要的等级 完成任务时需要的等级
    private short[][] needLevel, toLevel;
    //接取任务时需要完成的事件 完成任务时需要完成的事件
    private short[] needFinishedEvent, finishedEvent;
    //金钱
    private int moneyTo, awardMoney;
    private boolean isLoop;
    short number;
    String name;
    private String note;
    /**
     * Main type from the row's types[0]; npcID comes from types[1] when the row has one.
     */
    byte type;
    private short npcID;
    /**
     * Kill progress as {enemy number, kills so far} pairs, grown by updataKillEnemyAmount; apart
     * from state, it is the only per-task progress that save and load keep.
     */
    private short[][] curKilledEnemy;


    /**
     * Builds the task for a task number. An unknown number leaves name, note and every condition
     * and award unset, so isHaveAward is false and isComplete is false unless the state is
     * Complete.
     */
    public Task(int num)
    {
        number = (short) num;
        init();
    }

    /**
     * Unpacks the row for number into fields, after readInitData makes sure the tables exist.
     * Repeated codes accumulate, e.g. accept field '1,101,3|1,102,1' gives needItems
     * {{101,3},{102,1}}. Single-valued codes (completion 5, award 1 and 2) keep only the last
     * entry.
     */
    private void init()
    {
        readInitData();

        short numIndex = getTaskNumberIndex(number);

        if (numIndex >= 0)
        {
            name = names[numIndex];
            note = notes[numIndex];
            //单个参数类型不带分隔符,多个参数类型如果是2个前一个为主类型后一个为子类型
            type = (byte) types[numIndex][0];
            // A types row with a single value leaves npcID at its default 0.
            if (types[numIndex].length >= 2)
            {
                //等于0为城镇等地图上任务标记,大于0表示NPC标记
                npcID = types[numIndex][1];
            }


            short[][] arr;
            byte condNum;
            short i;

            // Each table test allows for a missing table, a table shorter than the row index or an
            // empty row, so a task whose row has only an award field still loads.
            if (acceptConditions != null && numIndex < acceptConditions.length && acceptConditions[numIndex] != null)
            {
                arr = acceptConditions[numIndex];

                for (i = 0; arr != null && i < arr.length; i++)
                {
                    // Accept codes: 1 item pair, 2 equipment pair, 3 partner role id, 4
                    // prerequisite task number, 5 role id with level, 6 event id; any other code
                    // is ignored.
                    condNum = (byte) arr[i][0];

                    if (condNum == 1)
                    {
                        needItems = Tools.addToShortArr2(needItems, new short[]
                                {
                                        (short) arr[i][1],
                                        (short) arr[i][2]
                                });
                    }
                    else if (condNum == 2)
                    {
                        needEquips = Tools.addToShortArr2(needEquips, new short[]
                                {
                                        (short) arr[i][1],
                                        (short) arr[i][2]
                                });
                    }
                    else if (condNum == 3)
                    {
                        needPartners = Tools.addToShortArr(needPartners, (short) arr[i][1]);
                    }
                    else if (condNum == 4)
                    {
                        needCompleteTasks = Tools.addToShortArr(needCompleteTasks, (short) arr[i][1]);
                    }
                    else if (condNum == 5)
                    {
                        needLevel = Tools.addToShortArr2(needLevel, new short[]
                                {
                                        (short) arr[i][1],
                                        (short) arr[i][2]
                                });
                    }
                    else if (condNum == 6)
                    {
                        needFinishedEvent = Tools.addToShortArr(needFinishedEvent, (short) arr[i][1]);
                    }

                }
            }

            if (completeConditions != null && numIndex < completeConditions.length && completeConditions[numIndex] != null)
            {
                arr = completeConditions[numIndex];

                for (i = 0; arr != null && i < arr.length; i++)
                {
                    // Completion codes: 1 enemy with kill count, 2 item pair, 3 equipment pair, 4
                    // role id with level, 5 money, 6 event id, 7 material pair.
                    condNum = (byte) arr[i][0];

                    if (condNum == 1)
                    {
                        killedEnemy = Tools.addToShortArr2(killedEnemy, new short[]
                                {
                                        (short) arr[i][1],
                                        (short) arr[i][2]
                                });
                    }
                    else if (condNum == 2)
                    {
                        getItems = Tools.addToShortArr2(getItems, new short[]
                                {
                                        (short) arr[i][1],
                                        (short) arr[i][2]
                                });
                    }
                    else if (condNum == 3)
                    {
                        getEquips = Tools.addToShortArr2(getEquips, new short[]
                                {
                                        (short) arr[i][1],
                                        (short) arr[i][2]
                                });
                    }
                    else if (condNum == 4)
                    {
                        toLevel = Tools.addToShortArr2(toLevel, new short[]
                                {
                                        (short) arr[i][1],
                                        (short) arr[i][2]
                                });
                    }
                    else if (condNum == 5)
                    {
                        // Only the first argument is used; a later code 5 entry replaces an
                        // earlier one.
                        moneyTo = (short) arr[i][1];
                    }
                    else if (condNum == 6)
                    {
                        finishedEvent = Tools.addToShortArr(finishedEvent, (short) arr[i][1]);
                    }
                    else if (condNum == 7)
                    {
                        getMats = Tools.addToShortArr2(getMats, new short[]
                                {
                                        (short) arr[i][1],
                                        (short) arr[i][2]
                                });
                    }
                }
            }

            if (awards != null && numIndex < awards.length && awards[numIndex] != null)
            {
                arr = awards[numIndex];

                for (i = 0; arr != null && i < arr.length; i++)
                {
                    // Award codes: 1 experience entry, 2 money, 3 item pair, 4 equipment entry, 5
                    // role id with skill id, 6 material pair.
                    condNum = (byte) arr[i][0];

                    if (condNum == 1)
                    {
                        // Keeps everything after the code, e.g. '1,200,3,4' becomes {200,3,4}, 200
                        // experience for roles 3 and 4, while '1,200' becomes {200}, which award
                        // gives to every battle role in the team.
                        awardExp = Tools.removeOneFromShortArr(arr[i], 0);
                    }
                    else if (condNum == 2)
                    {
                        awardMoney = (short) arr[i][1];
                    }
                    else if (condNum == 3)
                    {
                        awardItems = Tools.addToShortArr2(awardItems, new short[]
                                {
                                        (short) arr[i][1],
                                        (short) arr[i][2]
                                });
                    }
                    else if (condNum == 4)
                    {
                        // The entry minus its code: id, count and the optional third field.
                        awardEquips = Tools.addToShortArr2(awardEquips, Tools.removeOneFromShortArr(arr[i], 0));
                    }
                    else if (condNum == 5)
                    {
                        awardSkills = Tools.addToShortArr2(awardSkills, new short[]
                                {
                                        (short) arr[i][1],
                                        (short) arr[i][2]
                                });
                    }
                    else if (condNum == 6)
                    {
                        awardStuff = Tools.addToShortArr2(awardStuff, new short[]
                                {
                                        (short) arr[i][1],
                                        (short) arr[i][2]
                                });
                    }
                }
            }
        }
    }


    /**
     * Parses /bin/task.txt: the text between the 'task:' and 'end' markers is split into lines and
     * tab-separated fields, read here as number, name, note, type list, accept, completion and
     * awards. The numbers null check turns later calls into no-ops until clearData. If the file
     * yields nothing, numbers stays null and the next call tries again.
     */
    public static void readInitData()
    {
        if (numbers == null)
        {
            String[][] allTaskData = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/task.txt"), "task:", "end", null, "\t");

            if (allTaskData != null)
            {
                // The condition tables are sized up front so row i lines up with numbers[i] even
                // when a field is skipped and that row stays null.
                acceptConditions = new short[allTaskData.length][][];
                completeConditions = new short[allTaskData.length][][];
                awards = new short[allTaskData.length][][];
            }

            for (short i = 0; allTaskData != null && i < allTaskData.length; i++)
            {
                // The string and type tables grow by one row per line here, so all stay the same
                // length as numbers.
                numbers = Tools.addToShortArr(numbers, Tools.str2short(allTaskData[i][0]));
                names = Tools.addToStrArr(names, allTaskData[i][1]);
                notes = Tools.addToStrArr(notes, allTaskData[i][2]);
                // The types row comes from a comma list such as '2,15': main type, then NPC id.
                types = Tools.addToShortArr2(types, Tools.splitStrToShortArr(allTaskData[i][3], ","));

                // A field of -1 or 0 means no entries for that row; otherwise '|' separates
                // entries and ',' separates the shorts within one entry.
                if (!allTaskData[i][4].equals("-1") && !allTaskData[i][4].equals("0"))
                {
                    acceptConditions[i] = MyTools.splitStrToShortArr2(allTaskData[i][4], "|", ",");
                }

                if (!allTaskData[i][5].equals("-1") && !allTaskData[i][5].equals("0"))
                {
                    completeConditions[i] = MyTools.splitStrToShortArr2(allTaskData[i][5], "|", ",");
                }

                if (!allTaskData[i][6].equals("-1") && !allTaskData[i][6].equals("0"))
                {
                    awards[i] = MyTools.splitStrToShortArr2(allTaskData[i][6], "|", ",");
                }
            }


        }
    }


    /**
     * Linear search of numbers that returns the row index or -1. Numbers of 0 or below are never
     * searched and always give -1. It loads the tables first when needed, so callers may use it
     * without calling readInitData.
     */
    public static short getTaskNumberIndex(int number)
    {
        short index = -1;

        if (numbers == null)
        {
            readInitData();
        }

        for (short i = 0; number > 0 && numbers != null && i < numbers.length; i++)
        {
            if (numbers[i] == number)
            {
                index = i;
                break;
            }
        }

        return index;
    }


    /**
     * A stored Complete state wins. Otherwise a task with no completion condition at all counts as
     * incomplete, so such a task completes only through completeTask. The checks run in order and
     * stop at the first unmet one.
     */
    public boolean isComplete()
    {
        boolean b;
        if (state == STATE_Complete)
        {
            b = true;
        }
        else
        {
            if (killedEnemy == null && getItems == null && getEquips == null && toLevel == null && moneyTo <= 0 && finishedEvent == null
                    && getMats == null)
            {
                b = false;
            }
            else
            {
                b = true;

                byte k;

                if (killedEnemy != null)
                {
                    for (k = 0; k < killedEnemy.length; k++)
                    {
                        // Each required enemy needs a progress pair in curKilledEnemy with at
                        // least the required count. With requirement {12,5}, progress {12,3}
                        // fails, and no pair for 12 also fails.
                        short enemyNum = killedEnemy[k][0];
                        short findIndex = findNumber(curKilledEnemy, (byte) 0, enemyNum);
                        if (findIndex < 0)
                        {
                            b = false;
                            break;
                        }
                        else
                        {
                            if (curKilledEnemy[findIndex][1] < killedEnemy[k][1])
                            {
                                b = false;
                                break;
                            }
                        }
                    }
                }

                if (b && getItems != null)
                {
                    for (k = 0; k < getItems.length; k++)
                    {
                        // Counts are read from GameData at check time, so a task that is not
                        // stored as Complete can drop back to incomplete if the items are spent.
                        int count = GameData.getItemCount(getItems[k][0]);
                        if (count < getItems[k][1])
                        {
                            b = false;
                            break;
                        }
                    }
                }

                if (b && getEquips != null)
                {
                    for (k = 0; k < getEquips.length; k++)
                    {
                        int count = GameData.getEquipCount(getEquips[k][0]);
                        if (count < getEquips[k][1])
                        {
                            b = false;
                            break;
                        }
                    }
                }

                if (b && toLevel != null)
                {
                    for (k = 0; k < toLevel.length; k++)
                    {
                        // The role is looked up by id in GameData.roleDatas and its statusData[0],
                        // the level slot that award raises, is compared; a role missing from
                        // roleDatas fails the check.
                        short roleID = toLevel[k][0];
                        boolean ishave = false;
                        short curLevel = 0;

                        for (byte i = 0; GameData.roleDatas != null && i < GameData.roleDatas.length; i++)
                        {
                            if (GameData.roleDatas[i].id == roleID)
                            {
                                ishave = true;
                                curLevel = (short) GameData.roleDatas[i].statusData[0];
                                break;
                            }
                        }

                        if (!ishave)
                        {
                            b = false;
                            break;
                        }
                        else
                        {
                            if (curLevel < toLevel[k][1])
                            {
                                b = false;
                                break;
                            }
                        }
                    }
                }

                // A moneyTo of 0 or less means no money requirement; otherwise current money must
                // reach it.
                if (b && moneyTo > 0 && GameData.money < moneyTo)
                {
                    b = false;
                }

                if (b && finishedEvent != null)
                {
                    for (k = 0; k < finishedEvent.length; k++)
                    {
                        // Every listed event id must be present in GameData.finishedEvent.
                        if (!Tools.intArrContain(GameData.finishedEvent, finishedEvent[k]))
                        {
                            b = false;
                            break;
                        }
                    }
                }

                if (b && getMats != null)
                {
                    for (k = 0; k < getMats.length; k++)
                    {
                        int count = GameData.getMatCount(getMats[k][0]);
                        if (count < getMats[k][1])
                        {
                            b = false;
                            break;
                        }
                    }
                }
            }
        }

        return b;
    }


    /**
     * Pays each award and builds one message, in which '|' separates lines and values are wrapped
     * in <1>…</>, then shows it through showMeg. Items, equipment, materials and skill names only
     * appear when their id resolves in the matching table, and unresolved items, equipment and
     * materials are not given.
     */
    private void award()
    {
        if (isHaveAward())
        {
            StringBuffer bf = new StringBuffer();
            bf.append("任务完成，奖励：|");

            if (awardMoney > 0)
            {
                // Money is added first, and only when positive.
                GameData.money += awardMoney;
                bf.append("银两<1>+" + awardMoney + "</>|");
            }

            byte i;

            if (awardItems != null)
            {
                for (i = 0; i < awardItems.length; i++)
                {
                    short itemNumberIndex = GameData.getItemNumberIndex(awardItems[i][0]);

                    if (itemNumberIndex >= 0)
                    {
                        bf.append("|获得<1>" + GameData.itemLib[itemNumberIndex] + (int) awardItems[i][1] + "个</>");
                        GameData.addItem(awardItems[i][0], awardItems[i][1]);
                    }
                }
            }

            if (awardEquips != null)
            {
                for (i = 0; i < awardEquips.length; i++)
                {
                    short equipNumberIndex = Equip.getEqNumberIndex(awardEquips[i][0]);

                    if (equipNumberIndex >= 0)
                    {
                        bf.append("|获得<1>" + Equip.eqNameArr[equipNumberIndex] + (int) awardEquips[i][1] + "件</>");
                        //根据件数添加物品
                        for (byte j = 0; j < awardEquips[i][1]; j++)
                        {
                            // A third field, when present, is passed to addEquipToBag and -1
                            // otherwise. There is one call per unit, so a count of 3 adds three
                            // separate pieces.
                            if (awardEquips[i].length >= 3)
                            {
                                GameData.addEquipToBag(awardEquips[i][0], awardEquips[i][2]);
                            }
                            else
                            {
                                GameData.addEquipToBag(awardEquips[i][0], -1);
                            }
                        }
                    }
                }
            }

            if (awardStuff != null)
            {
                for (i = 0; i < awardStuff.length; i++)
                {
                    short matIndex = GameData.getMatNumberIndex(awardStuff[i][0]);

                    if (matIndex >= 0)
                    {
                        bf.append("|获得<1>" + GameData.matNames[matIndex] + (int) awardStuff[i][1] + "个</>");
                        GameData.addMat(awardStuff[i][0], awardStuff[i][1]);
                    }
                }
            }

            if (awardSkills != null)
            {
                MySprite role;

                for (i = 0; i < awardSkills.length; i++)
                {
                    short roleId = awardSkills[i][0];
                    // Skills go only to roles that getTeamMemberRole finds in the team. The skill
                    // is added for such a role even when its id does not resolve in Skill's table;
                    // in that case only the message line is left out.
                    role = SceneCanvas.self.game.getTeamMemberRole(roleId);

                    if (role != null)
                    {
                        byte skillID = (byte) awardSkills[i][1];
                        GameData.addSkill(role, skillID);

                        short skillNumberIndex = Skill.getSkNumberIndex(skillID);

                        if (skillNumberIndex >= 0)
                        {
                            bf.append("|<1>" + role.name + "</>学到技能<1>" + Skill.skNameArr[skillNumberIndex] + "</>");
                        }
                    }
                }
            }

            // Experience is paid only when awardExp[0] is positive. With role ids after it, each
            // listed role's RoleData gets the amount; with none, every battle role in the team
            // gets it.
            if (awardExp != null && awardExp[0] > 0)
            {
                RoleData roledata;

                if (awardExp.length > 1)
                {
                    for (i = 1; i < awardExp.length; i++)
                    {
                        roledata = GameData.getRoleDataById(awardExp[i]);

                        if (roledata != null)
                        {
                            // statusData[1] holds current experience and statusData[2] the amount
                            // needed for the next level. The loop carries leftovers: at 90 of 100,
                            // an award of 150 gives 240, so the level rises with 140 left, and if
                            // getNextExp then returns 120 the level rises again with 20 left.
                            roledata.statusData[1] += awardExp[0];
                            short lvUpBeforeLV = (short) roledata.statusData[0];

                            while (roledata.statusData[1] >= roledata.statusData[2])
                            {
                                roledata.statusData[0]++;
                                roledata.statusData[1] -= roledata.statusData[2];
                                roledata.statusData[2] = Battle.getNextExp(roledata.statusData[0]);
                            }

                            short roleNumberIndex = GameData.getRoleNumberIndex(roledata.id);
                            String roleName = "";
                            if (roleNumberIndex >= 0)
                            {
                                roleName = GameData.roleNames[roleNumberIndex];
                            }

                            bf.append("|<1>" + roleName + "</>获得经验<1>" + awardExp[0] + "</>");

                            // vary is the number of levels gained. roleUpDate adds the per-level
                            // stat growth times vary and returns its message text, which is empty
                            // when vary is 0.
                            byte vary = (byte) (roledata.statusData[0] - lvUpBeforeLV);
                            bf.append(roleUpDate(roledata, roleName, vary));

                            GameData.updateTeamMemberData(new RoleData[]
                                    {roledata});
                        }
                    }
                }
                else
                {
                    for (byte i1 = 0; GameData.teamRoles != null && i1 < GameData.teamRoles.length; i1++)
                    {
                        MySprite role = GameData.teamRoles[i1];

                        // Only roles flagged battleRole get experience, which keeps roleUpDate3
                        // from returning null here.
                        if (role != null && role.battleRole)
                        {
                            role.statusData[1] += awardExp[0];
                            short lvUpBeforeLV = (short) role.statusData[0];

                            while (role.statusData[1] >= role.statusData[2])
                            {
                                role.statusData[0]++;
                                role.statusData[1] -= role.statusData[2];
                                role.statusData[2] = Battle.getNextExp(role.statusData[0]);
                            }

                            bf.append("|<1>" + role.name + "</>获得经验<1>" + awardExp[0] + "</>|");

                            byte vary = (byte) (role.statusData[0] - lvUpBeforeLV);
                            // Type 1 with no ColorfulText makes roleUpDate3 return message text
                            // instead of adding image rows.
                            bf.append(roleUpDate3(role, vary, null, 1));
                        }
                    }

                    // Called once after the loop with the whole team array.
                    GameData.updateRoleData(GameData.teamRoles);
                }
            }

            SceneCanvas.self.showMeg(bf.toString(), (byte) 0, 1);
        }
    }


    /**
     * True when any award field is set. Experience counts only when positive and money only when
     * above zero, matching the tests that award applies.
     */
    public boolean isHaveAward()
    {
        return (awardExp != null && awardExp[0] > 0) || awardMoney > 0 || awardItems != null || awardEquips != null || awardSkills != null
                || awardStuff != null;
    }


    /**
     * Static so it can be asked before a Task exists. It unpacks the row's accept codes into
     * locals the same way init does, then checks items, equipment, partners, prerequisite tasks,
     * levels and events in order, stopping at the first failure. An unknown task number is never
     * acceptable, and a row with no accept conditions always is.
     */
    public static boolean isAllowAccept(int taskNum)
    {
        readInitData();

        short numIndex = getTaskNumberIndex(taskNum);

        boolean b;
        if (numIndex >= 0)
        {
            b = true;

            short[][] needItems = null, needEquips = null;
            short[] needPartners = null, needCompleteTasks = null;
            short[][] needLevel = null;
            short[] needFinishedEvent = null;

            if (acceptConditions != null && numIndex < acceptConditions.length && acceptConditions[numIndex] != null)
            {
                short[][] arr = acceptConditions[numIndex];
                byte condNum;

                for (short i = 0; arr != null && i < arr.length; i++)
                {
                    condNum = (byte) arr[i][0];

                    if (condNum == 1)
                    {
                        needItems = Tools.addToShortArr2(needItems, new short[]
                                {
                                        (short) arr[i][1],
                                        (short) arr[i][2]
                                });
                    }
                    else if (condNum == 2)
                    {
                        needEquips = Tools.addToShortArr2(needEquips, new short[]
                                {
                                        (short) arr[i][1],
                                        (short) arr[i][2]
                                });
                    }
                    else if (condNum == 3)
                    {
                        needPartners = Tools.addToShortArr(needPartners, (short) arr[i][1]);
                    }
                    else if (condNum == 4)
                    {
                        needCompleteTasks = Tools.addToShortArr(needCompleteTasks, (short) arr[i][1]);
                    }
                    else if (condNum == 5)
                    {
                        needLevel = Tools.addToShortArr2(needLevel, new short[]
                                {
                                        (short) arr[i][1],
                                        (short) arr[i][2]
                                });
                    }
                    else if (condNum == 6)
                    {
                        needFinishedEvent = Tools.addToShortArr(needFinishedEvent, (short) arr[i][1]);
                    }
                }
            }

            byte k;

            if (needItems != null)
            {
                for (k = 0; k < needItems.length; k++)
                {
                    int count = GameData.getItemCount(needItems[k][0]);
                    if (count < needItems[k][1])
                    {
                        b = false;
                        break;
                    }
                }
            }

            if (b && needEquips != null)
            {
                for (k = 0; k < needEquips.length; k++)
                {
                    int count = GameData.getEquipCount(needEquips[k][0]);
                    if (count < needEquips[k][1])
                    {
                        b = false;
                        break;
                    }
                }
            }

            if (b && needPartners != null)
            {
                for (byte i = 0; i < needPartners.length; i++)
                {
                    short roleID = needPartners[i];
                    // A partner counts only if it is currently in the team.
                    MySprite role = SceneCanvas.self.game.getTeamMemberRole(roleID);

                    if (role == null)
                    {
                        b = false;
                        break;
                    }
                }
            }

            if (b && needCompleteTasks != null)
            {
                for (byte i = 0; i < needCompleteTasks.length; i++)
                {
                    // A prerequisite is met if it is in the active list and passes isComplete, or
                    // if it was already handed in and recorded in finishedTaskNums.
                    if (!checkCompleteTask(needCompleteTasks[i]) && !Tools.intArrContain(finishedTaskNums, needCompleteTasks[i]))
                    {
                        b = false;
                        break;
                    }
                }
            }

            if (b && needLevel != null)
            {
                for (k = 0; k < needLevel.length; k++)
                {
                    short roleID = needLevel[k][0];
                    boolean ishave = false;
                    short curLevel = 0;

                    for (byte i = 0; GameData.roleDatas != null && i < GameData.roleDatas.length; i++)
                    {
                        if (GameData.roleDatas[i].id == roleID)
                        {
                            ishave = true;
                            curLevel = (short) GameData.roleDatas[i].statusData[0];
                            break;
                        }
                    }

                    if (!ishave)
                    {
                        b = false;
                        break;
                    }
                    else
                    {
                        if (curLevel < needLevel[k][1])
                        {
                            b = false;
                            break;
                        }
                    }
                }
            }

            if (b && needFinishedEvent != null)
            {
                for (byte i = 0; i < needFinishedEvent.length; i++)
                {
                    if (!Tools.intArrContain(GameData.finishedEvent, needFinishedEvent[i]))
                    {
                        b = false;
                        break;
                    }
                }
            }
        }
        else
        {
            b = false;
        }

        return b;
    }


    /**
     * Adds nothing for an unknown number or one already in the list; otherwise it appends a new
     * Task in state DOING and calls updataTaskSign with the number.
     */
    public static void addTask(int taskNum)
    {
        short numIndex = getTaskNumberIndex(taskNum);

        if (numIndex >= 0)
        {
            if (isHaveTask(GameData.tasks, (short) taskNum) < 0)
            {
                Task task = new Task(taskNum);
                task.state = STATE_DOING;
                GameData.tasks = addToTaskArr(GameData.tasks, task);

                SceneCanvas.self.game.updataTaskSign(taskNum);
            }
        }
    }


    /**
     * Marks a listed task Complete without checking its conditions, so isComplete returns true
     * from then on; a number not in the list is ignored.
     */
    public static void completeTask(int taskNum)
    {
        short numIndex = getTaskNumberIndex(taskNum);

        if (numIndex >= 0)
        {
            short taskIndex = isHaveTask(GameData.tasks, (short) taskNum);

            if (taskIndex >= 0)
            {
                GameData.tasks[taskIndex].state = STATE_Complete;

                SceneCanvas.self.game.updataTaskSign(taskNum);
            }
        }
    }


    /**
     * Order matters: award runs on the listed instance before removeTask drops it, and then the
     * number is recorded so later isAllowAccept checks treat it as done. When the row's types
     * carry a positive NPC id, that sprite's task marker animation is cleared.
     */
    public static void finishedTask(int taskNum)
    {
        short numIndex = getTaskNumberIndex(taskNum);

        if (numIndex >= 0)
        {
            short taskIndex = isHaveTask(GameData.tasks, (short) taskNum);

            if (taskIndex >= 0)
            {
                GameData.tasks[taskIndex].award();

                removeTask(taskNum);
                finishedTaskNums = Tools.addToShortArr(finishedTaskNums, taskNum);

                if (types != null && types[numIndex] != null && types[numIndex].length >= 2)
                {
                    short taskNpcID = types[numIndex][1];

                    if (taskNpcID > 0)
                    {
                        MySprite role = SceneCanvas.self.game.getSprite(taskNpcID);
                        if (role != null)
                        {
                            role.taskSignAni = null;
                        }
                    }
                }


            }
        }
    }


    private static void removeTask(int taskNum)
    {
        short taskIndex = isHaveTask(GameData.tasks, (short) taskNum);

        if (taskIndex >= 0)
        {
            GameData.tasks = removeOneFromTaskArr(GameData.tasks, taskIndex);
        }
    }


    /**
     * Returns the position of the first task with that number, or -1, including when the array is
     * null.
     */
    public static short isHaveTask(Task[] taskArr, int taskNum)
    {
        short i;
        for (i = 0; taskArr != null && i < taskArr.length; i++)
        {
            if (taskArr[i].number == taskNum)
            {
                return i;
            }
        }

        i = -1;
        return i;
    }


    /**
     * Returns a new array one longer with addTask at the end; a null array gives a one-element
     * array.
     */
    public static Task[] addToTaskArr(Task[] taskArr, Task addTask)
    {
        Task[] tmp;

        if (taskArr == null)
        {
            tmp = new Task[]
                    {addTask};
        }
        else
        {
            tmp = new Task[taskArr.length + 1];
            System.arraycopy(taskArr, 0, tmp, 0, taskArr.length);
            tmp[tmp.length - 1] = addTask;
        }

        return tmp;
    }


    /**
     * Shifts later entries left inside taskArr itself, then copies all but the last into a new
     * array. For example, [A,B,C] at index 1 becomes [A,C,C] in place and [A,C] is returned. A
     * null or one-element array gives null, which the other methods treat as an empty list.
     */
    private static Task[] removeOneFromTaskArr(Task[] taskArr, short index)
    {
        Task[] tmp;

        if (taskArr == null || taskArr.length == 1)
        {
            tmp = null;
        }
        else
        {
            //前移
            for (short i = index; i < taskArr.length - 1; i++)
            {
                taskArr[i] = taskArr[i + 1];
            }

            tmp = new Task[taskArr.length - 1];
            System.arraycopy(taskArr, 0, tmp, 0, taskArr.length - 1);
        }

        return tmp;
    }


    //任务是否完成
    public static boolean checkCompleteTask(int taskNum)
    {
        // False for an unknown number or one not in the active list; otherwise the listed task's
        // isComplete decides.
        boolean b = false;

        short numIndex = getTaskNumberIndex(taskNum);

        if (numIndex >= 0)
        {
            short taskIndex = isHaveTask(GameData.tasks, (short) taskNum);
            if (taskIndex >= 0)
            {
                b = GameData.tasks[taskIndex].isComplete();
            }
        }

        return b;
    }


    /**
     * Layout: a byte task count; per task a short number, a byte state and a byte pair count, and
     * per pair a byte length followed by that many shorts; then a short count of finished numbers
     * and the numbers themselves. load reads the same layout, so the two must change together.
     * Counts go through byte casts, so the layout holds up to 127 tasks, pairs or pair values.
     */
    public static void save(DataOutputStream dos)
    {
        try
        {
            byte count = (byte) (GameData.tasks != null ? GameData.tasks.length : 0);
            dos.writeByte(count);

            byte enemyLen;
            byte len;

            if (count > 0)
            {
                for (short k = 0; k < count; k++)
                {
                    if (GameData.tasks[k] != null)
                    {
                        dos.writeShort(GameData.tasks[k].number);
                        dos.writeByte((byte) GameData.tasks[k].state);

                        enemyLen = (byte) (GameData.tasks[k].curKilledEnemy != null ? GameData.tasks[k].curKilledEnemy.length : 0);
                        dos.writeByte(enemyLen);

                        if (enemyLen > 0)
                        {
                            for (byte i = 0; i < enemyLen; i++)
                            {
                                len = (byte) (GameData.tasks[k].curKilledEnemy[i] != null ? GameData.tasks[k].curKilledEnemy[i].length : 0);
                                dos.writeByte(len);

                                if (len > 0)
                                {
                                    for (byte j = 0; j < len; j++)
                                    {
                                        dos.writeShort(GameData.tasks[k].curKilledEnemy[i][j]);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            short taskAmount;

            if (finishedTaskNums != null)
            {
                taskAmount = (short) finishedTaskNums.length;
            }
            else
            {
                taskAmount = 0;
            }

            dos.writeShort(taskAmount);

            if (taskAmount > 0)
            {
                for (short i = 0; i < taskAmount; i++)
                {
                    dos.writeShort(finishedTaskNums[i]);
                }
            }
        }
        catch (Exception e)
        {
            // A stream failure is only printed, and whatever was already written stays in the
            // stream.
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds each task from its number through the constructor, so conditions and awards come
     * from the current tables and only state and kill progress come from the stream. With a zero
     * count, GameData.tasks and finishedTaskNums keep whatever they held before.
     */
    public static void load(DataInputStream dis)
    {
        try
        {
            byte count = dis.readByte();
            byte enemyLen;
            byte len;

            if (count > 0)
            {
                GameData.tasks = new Task[count];

                for (short k = 0; k < count; k++)
                {
                    short num = dis.readShort();
                    // Constructing the task also loads the definition tables if they are not
                    // loaded yet.
                    GameData.tasks[k] = new Task(num);
                    GameData.tasks[k].state = (byte) dis.readByte();

                    enemyLen = dis.readByte();

                    if (enemyLen > 0)
                    {
                        GameData.tasks[k].curKilledEnemy = new short[enemyLen][];

                        for (byte i = 0; i < enemyLen; i++)
                        {
                            len = dis.readByte();

                            GameData.tasks[k].curKilledEnemy[i] = new short[len];

                            if (len > 0)
                            {
                                for (byte j = 0; j < len; j++)
                                {
                                    GameData.tasks[k].curKilledEnemy[i][j] = dis.readShort();
                                }
                            }
                        }
                    }
                }
            }

            // The finished list follows the task block, with a short count.
            short taskAmount = dis.readShort();
            if (taskAmount > 0)
            {
                finishedTaskNums = new short[taskAmount];

                for (short i = 0; i < taskAmount; i++)
                {
                    finishedTaskNums[i] = dis.readShort();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Draws the note, the status and the award list from the top. maxH advances for every row even
     * when canDraw skips it, and the method returns the total height so the caller can scroll over
     * the whole content. Anchor 20 is Graphics.TOP|LEFT.
     */
    public short drawTaskInfo(Graphics g, int x, int y, int w)
    {
        short maxH = 0;
        if (canDraw(maxH, Tools.FONT_ROW_SPACE))
            Tools.drawFontWithShadow(g, "说明：", x, y, 16769628, 15626775, 20);

        maxH += Tools.FONT_ROW_SPACE;

        if (strArr1 == null)
        {
            // The note is indented with leading spaces, wrapped to width w and cached in strArr1.
            strArr1 = Tools.splitStringByWidth("        " + note, w);
        }

        if (strArr1 != null)
        {
            g.setColor(3618615);

            for (byte i = 0; i < strArr1.length; i++)
            {
                if (canDraw(maxH, Tools.FONT_ROW_SPACE))
                    g.drawString(strArr1[i], x, y + maxH, 20);
                maxH += Tools.FONT_ROW_SPACE;
            }
        }


        String str;
        // The status is recomputed through isComplete on every draw.
        if (isComplete())
        {
            str = "状态：已完成。";
        }
        else
        {
            str = "状态：未完成。";
        }

        if (canDraw(maxH, Tools.FONT_ROW_SPACE))
            Tools.drawFontWithShadow(g, str, x, y + maxH, 16769628, 15626775, 20);
        maxH += Tools.FONT_ROW_SPACE;

        if (isHaveAward())
        {
            if (canDraw(maxH, Tools.FONT_ROW_SPACE))
                Tools.drawFontWithShadow(g, "奖励：", x, y + maxH, 16769628, 15626775, 20);
            maxH += Tools.FONT_ROW_SPACE;

            g.setColor(3618615);

            byte i;

            if (awardEquips != null)
            {
                for (i = 0; i < awardEquips.length; i++)
                {
                    short num = awardEquips[i][0];
                    short equipNumberIndex = Equip.getEqNumberIndex(num);

                    if (equipNumberIndex >= 0)
                    {
                        byte num1 = 0;
                        if (Equip.eqIconArr != null)
                        {
                            // An eqIconArr row gives the icon sheet number in [0] and a 1-based
                            // clip index in [1], hence the minus 1 below.
                            num1 = Equip.eqIconArr[equipNumberIndex][0];
                        }

                        Image icon = Equip.getIconImg(num1);
                        byte clipw = Equip.getIconClipWH(num1)[0];
                        byte cliph = Equip.getIconClipWH(num1)[1];
                        short clipIndex = 0;
                        if (Equip.eqIconArr != null)
                        {
                            clipIndex = (short) (Equip.eqIconArr[equipNumberIndex][1] - 1);
                        }
                        byte offx = 0;
                        // Row height is the larger of the text row and the icon; FONT_ROW_SPACE 18
                        // with a 24-pixel icon gives 24.
                        final byte hh1 = (byte) (Tools.FONT_ROW_SPACE > cliph ? Tools.FONT_ROW_SPACE : cliph);


                        if (icon != null)
                        {
                            if (canDraw(maxH, hh1))
                                Tools.drawClipImg(g, icon, clipw, cliph, clipIndex, x, y + maxH + (Tools.FONT_ROW_SPACE - cliph) / 2, 20, 0);
                            // The text moves right past the icon plus a 2-pixel gap only when an
                            // icon exists.
                            offx = (byte) (clipw + 2);
                        }

                        if (canDraw(maxH, hh1))
                            g.drawString(Equip.eqNameArr[equipNumberIndex] + " x " + awardEquips[i][1], x + offx, y + maxH, 20);

                        maxH += hh1;
                    }
                }
            }

            if (awardItems != null)
            {
                for (i = 0; i < awardItems.length; i++)
                {
                    short num = awardItems[i][0];
                    short itemNumberIndex = GameData.getItemNumberIndex(num);

                    if (itemNumberIndex >= 0)
                    {
                        byte num1 = 0;
                        if (GameData.itemIcon != null)
                        {
                            num1 = GameData.itemIcon[itemNumberIndex][0];
                        }

                        Image icon = Equip.getIconImg(num1);
                        byte clipw = Equip.getIconClipWH(num1)[0];
                        byte cliph = Equip.getIconClipWH(num1)[1];
                        short clipIndex = 0;
                        if (GameData.itemIcon != null)
                        {
                            clipIndex = (short) (GameData.itemIcon[itemNumberIndex][1] - 1);
                        }

                        byte offx = 0;
                        final byte hh1 = (byte) (Tools.FONT_ROW_SPACE > cliph ? Tools.FONT_ROW_SPACE : cliph);

                        if (icon != null)
                        {
                            if (canDraw(maxH, hh1))
                                Tools.drawClipImg(g, icon, clipw, cliph, clipIndex, x, y + maxH + (Tools.FONT_ROW_SPACE - cliph) / 2, 20, 0);
                            offx = (byte) (clipw + 2);
                        }

                        if (canDraw(maxH, hh1))
                            g.drawString(GameData.itemLib[itemNumberIndex] + " x " + awardItems[i][1], x + offx, y + maxH, 20);

                        maxH += hh1;
                    }
                }
            }

            if (awardStuff != null)
            {
                for (i = 0; i < awardStuff.length; i++)
                {
                    short num = awardStuff[i][0];
                    short matIndex = GameData.getMatNumberIndex(num);

                    if (matIndex >= 0)
                    {
                        // Materials use matIcons in the same form, with the sheet number in [0]
                        // and a 1-based clip index in [1].
                        byte iconNum = GameData.matIcons[matIndex][0];
                        Image icon = Equip.getIconImg(iconNum);
                        byte clipw = Equip.getIconClipWH(iconNum)[0];
                        byte cliph = Equip.getIconClipWH(iconNum)[1];
                        short clipIndex = (short) (GameData.matIcons[matIndex][1] - 1);
                        byte offx = 0;
                        final byte hh1 = (byte) (Tools.FONT_ROW_SPACE > cliph ? Tools.FONT_ROW_SPACE : cliph);

                        if (icon != null)
                        {
                            if (canDraw(maxH, hh1))
                                Tools.drawClipImg(g, icon, clipw, cliph, clipIndex, x, y + maxH + (Tools.FONT_ROW_SPACE - cliph) / 2, 20, 0);
                            offx = (byte) (clipw + 2);
                        }

                        if (canDraw(maxH, hh1))
                            g.drawString(GameData.matNames[matIndex] + " x " + awardStuff[i][1], x + offx, y + maxH, 20);

                        maxH += hh1;
                    }
                }
            }

            // The experience row shows only the amount, not which roles receive it.
            if (awardExp != null && awardExp[0] > 0)
            {
                if (canDraw(maxH, Tools.FONT_ROW_SPACE))
                    g.drawString("经验：" + awardExp[0], x, y + maxH, 20);
                maxH += Tools.FONT_ROW_SPACE;
            }

            if (awardMoney > 0)
            {
                if (canDraw(maxH, Tools.FONT_ROW_SPACE))
                    g.drawString("银两：" + awardMoney, x, y + maxH, 20);
                maxH += Tools.FONT_ROW_SPACE;
            }

            if (awardSkills != null)
            {
                for (i = 0; i < awardSkills.length; i++)
                {
                    short roleId = awardSkills[i][0];
                    // Role names come from the static role table rather than the team, so skill
                    // rows show even for roles that award would skip.
                    short roleNumberIndex = GameData.getRoleNumberIndex(roleId);

                    if (roleNumberIndex >= 0)
                    {
                        byte skillID = (byte) awardSkills[i][1];
                        short skillNumberIndex = Skill.getSkNumberIndex(skillID);

                        if (skillNumberIndex >= 0)
                        {
                            if (canDraw(maxH, Tools.FONT_ROW_SPACE))
                                g.drawString(GameData.roleNames[roleNumberIndex] + "学到技能：" + Skill.skNameArr[skillNumberIndex], x,
                                         y + maxH, 20);
                            maxH += Tools.FONT_ROW_SPACE;
                        }
                    }
                }
            }
        }

        return maxH;
    }


    /**
     * Called with the number of a defeated enemy. Each DOING task that lists that enemy gets its
     * progress pair raised by one, capped at the required count, or a new {enemy, 1} pair on the
     * first kill. With requirement {12,3}, kills move progress through 1, 2 and 3, and it stays at
     * 3. Only the first matching requirement in each task is updated, because of the break.
     */
    public static void updataKillEnemyAmount(short enemyNum)
    {
        for (short i = 0; GameData.tasks != null && i < GameData.tasks.length; i++)
        {
            if (GameData.tasks[i].state == STATE_DOING && GameData.tasks[i].killedEnemy != null)
            {
                for (byte j = 0; j < GameData.tasks[i].killedEnemy.length; j++)
                {
                    short taskEnemyNum = GameData.tasks[i].killedEnemy[j][0];

                    if (taskEnemyNum == enemyNum)
                    {
                        short findIndex = Task.findNumber(GameData.tasks[i].curKilledEnemy, (byte) 0, enemyNum);

                        if (findIndex >= 0)
                        {
                            if (GameData.tasks[i].curKilledEnemy[findIndex][1] < GameData.tasks[i].killedEnemy[j][1])
                            {
                                GameData.tasks[i].curKilledEnemy[findIndex][1]++;
                            }
                        }
                        else
                        {
                            GameData.tasks[i].curKilledEnemy = Tools.addToShortArr2(GameData.tasks[i].curKilledEnemy, new short[]
                                    {
                                            enemyNum, 1
                                    });
                        }

                        break;
                    }
                }
            }
        }
    }


    /**
     * One types row per task: [0] the main type, and an optional [1] NPC id read by init and
     * finishedTask.
     */
    static short[][] types;


    /**
     * Returns the index of the first row whose column whichDimensions equals findNumber, skipping
     * null or too-short rows. It returns -1 for no match, a null array or a negative column; for
     * example {{5,2},{7,0}}, column 0, value 7 gives 1.
     */
    public static short findNumber(short[][] arr, byte whichDimensions, short findNumber)
    {
        if (arr != null && whichDimensions >= 0)
        {
            for (short i = 0; i < arr.length; i++)
            {
                if (arr[i] != null && whichDimensions < arr[i].length && arr[i][whichDimensions] == findNumber)
                    return i;
            }
        }
        else
        {
            return -1;
        }


        return -1;
    }


    /**
     * Applies per-level stat growth to a RoleData: lvUpAddData[i] times lvVary is added to the
     * statusData slot fixed for i, and a message line named by MySprite.PR_NAME[i] is appended.
     * With lvUpAddData[2] = 5 and two levels gained, slot 11 grows by 10. Nothing changes when
     * lvVary is 0 or less, and entries of 0 or less are skipped.
     */
    public static String roleUpDate(RoleData role, String roleName, byte lvVary)
    {
        StringBuffer bf = new StringBuffer();

        if (lvVary > 0)
        {
            bf.append("|<1>" + roleName + "</>升到<1>" + role.statusData[0] + "级</>");

            if (role.lvUpAddData != null)
            {
                for (byte i = 0; i < role.lvUpAddData.length; i++)
                {
                    if (role.lvUpAddData[i] > 0)
                    {
                        int add = lvVary * role.lvUpAddData[i];

                        if (i == 0)
                        {
                            role.statusData[13] += add;
                        }
                        else if (i == 1)
                        {
                            role.statusData[14] += add;
                        }
                        else if (i == 2)
                        {
                            role.statusData[11] += add;
                        }
                        else if (i == 3)
                        {
                            role.statusData[12] += add;
                        }
                        else if (i == 4)
                        {
                            role.statusData[15] += add;
                        }
                        else if (i == 5)
                        {
                            role.statusData[16] += add;
                        }
                        else if (i == 6)
                        {
                            role.statusData[30] += add;
                        }
                        else if (i == 7)
                        {
                            role.statusData[23] += add;
                        }
                        else if (i == 8)
                        {
                            role.statusData[24] += add;
                        }
                        else if (i == 9)
                        {
                            role.statusData[25] += add;
                        }
                        else if (i == 10)
                        {
                            role.statusData[26] += add;
                        }
                        else if (i == 11)
                        {
                            // Index 11 also gets SmsPan.dbLatent[1] per level on top of the table
                            // value, and the message shows the sum.
                            add += SmsPan.dbLatent[1] * lvVary;
                            role.statusData[27] += add;
                        }
                        else if (i == 12)
                        {
                            role.statusData[28] += add;
                        }

                        bf.append("|" + MySprite.PR_NAME[i] + "<1>+" + add + "</>");
                    }
                }
            }
        }

        return bf.toString();
    }


    /**
     * Uses the same growth mapping as roleUpDate for a MySprite, but also records each stat's
     * shown total before and after the change. With type 0 and a ColorfulText it adds image rows
     * through addValueChange, a level row first and then one per stat; otherwise it returns
     * message text as roleUpDate does. Returns null for roles that are not battle roles.
     */
    public static String roleUpDate3(MySprite role, byte lvVary, ColorfulText text, int type)
    {
        if (!role.battleRole) return null;

        StringBuffer bf = new StringBuffer();

        if (lvVary > 0)
        {
            if (type == 0 && text != null)
            {
                MyTools.loadNumberImg(1);
                short[] wordIndexArr = {30, 25};//该词库升级:
                // The level row goes from the old level (current minus lvVary) to the new one.
                addValueChange(text, wordIndexArr, role.statusData[0] - lvVary, role.statusData[0],
                               MyTools.num1, MyTools.num1W, MyTools.num1H);
            }
            else
            {
                bf.append("|<1>" + role.name + "</>升到<1>" + role.statusData[0] + "级</>");
            }

            if (role.lvUpAddData != null)
            {
                for (byte i = 0; i < role.lvUpAddData.length; i++)
                {
                    if (role.lvUpAddData[i] > 0)
                    {
                        int add = role.lvUpAddData[i] * lvVary;
                        int curValue = 0;
                        int nextValue = 0;

                        if (i == 0)
                        {
                            // Each stat is read through its getShowTotal method before and after
                            // its slot changes, so the shown change includes whatever the getter
                            // adds on top of the raw slot.
                            curValue = role.getShowTotalHPMax();
                            role.statusData[13] += add;
                            nextValue = role.getShowTotalHPMax();
                        }
                        else if (i == 1)
                        {
                            curValue = role.getShowTotalMPMax();
                            role.statusData[14] += add;
                            nextValue = role.getShowTotalMPMax();
                        }
                        else if (i == 2)
                        {
                            curValue = role.getShowTotalAtk();
                            role.statusData[11] += add;
                            nextValue = role.getShowTotalAtk();
                        }
                        else if (i == 3)
                        {
                            curValue = role.getShowTotalDef();
                            role.statusData[12] += add;
                            nextValue = role.getShowTotalDef();
                        }
                        else if (i == 4)
                        {
                            curValue = role.getShowTotalSpeed();
                            role.statusData[15] += add;
                            nextValue = role.getShowTotalSpeed();
                        }
                        else if (i == 5)
                        {
                            curValue = role.getShowTotalDodge();
                            role.statusData[16] += add;
                            nextValue = role.getShowTotalDodge();
                        }
                        else if (i == 6)
                        {
                            curValue = role.getShowTotalCrit();
                            role.statusData[30] += add;
                            nextValue = role.getShowTotalCrit();
                        }
                        else if (i == 7)
                        {
                            curValue = role.getShowTotalPr1();
                            role.statusData[23] += add;
                            nextValue = role.getShowTotalPr1();
                        }
                        else if (i == 8)
                        {
                            curValue = role.getShowTotalPr2();
                            role.statusData[24] += add;
                            nextValue = role.getShowTotalPr2();
                        }
                        else if (i == 9)
                        {
                            curValue = role.getShowTotalPr3();
                            role.statusData[25] += add;
                            nextValue = role.getShowTotalPr3();
                        }
                        else if (i == 10)
                        {
                            curValue = role.getShowTotalPr4();
                            role.statusData[26] += add;
                            nextValue = role.getShowTotalPr4();
                        }
                        else if (i == 11)
                        {
                            // Slots 27 and 28 are shown as raw values, with no total getter.
                            curValue = role.statusData[27];
                            add += SmsPan.dbLatent[1] * lvVary;
                            role.statusData[27] += add;
                            nextValue = role.statusData[27];
                        }
                        else if (i == 12)
                        {
                            curValue = role.statusData[28];
                            role.statusData[28] += add;
                            nextValue = role.statusData[28];
                        }

                        if (type == 0 && text != null)
                        {
                            short[] wordIndexArr = MySprite.PR_NAME_FONE_LIB_INDEX[i];
                            MyTools.loadNumberImg(2);
                            addValueChange(text, wordIndexArr, curValue, nextValue, MyTools.num2, MyTools.num2W, MyTools.num2H);
                        }
                        else
                        {
                            bf.append("|" + MySprite.PR_NAME[i] + "<1>+" + add + "</>");
                        }
                    }
                }
            }

            // After the growth, slots 3 and 5 are set to the new HP and MP totals.
            role.statusData[3] = role.getShowTotalHPMax();
            role.statusData[5] = role.getShowTotalMPMax();
        }

        return bf.toString();
    }


    //绘画升级属性变化
    public static void drawNextLvChange1(Graphics g, Image fontLib1, int fontLib1W, int fontLib1H, short[] font, Image numImg, int numW, int numH,
                                         int curValue, int nextValue, int x1, int x2, int x3, int x4, int y)
    {
        // Draws the label glyphs, the current value right-aligned at x2 (anchor 24 is TOP|RIGHT),
        // the arrow at x3 and the next value left-aligned at x4, all vertically centred on the
        // glyph height. Nothing is drawn without the font sheet or glyph list.
        if (fontLib1 != null && font != null)
        {
            if (arrow05 == null)
            {
                arrow05 = Pool.getImageFromPool("/sys/arrow05.png", 0);
            }

            Tools.drawWord(g, fontLib1, fontLib1W, fontLib1H, font, x1, y, 0, 20);
            Tools.drawNumberImage(g, curValue, x2, y + ((fontLib1H - numImg.getHeight()) / 2), numImg, numW, numH, 24);
            // The source x is half the image width and the width drawn is half, so only the right
            // half of arrow05 appears.
            MyTools.drawRegion(g, arrow05, arrow05.getWidth() / 2, 0, arrow05.getWidth() / 2, arrow05.getHeight(), 0, x3,
                               y + ((fontLib1H - arrow05.getHeight()) / 2), 20);
            Tools.drawNumberImage(g, nextValue, x4, y + ((fontLib1H - numImg.getHeight()) / 2), numImg, numW, numH, 20);
        }
    }


    /**
     * Same layout as drawNextLvChange1, but with a shadowed text label and FONT_ROW_SPACE as the
     * row height.
     */
    public static void drawNextLvChange2(Graphics g, String name, Image numImg, int numW, int numH,
                                         int curValue, int nextValue, int x1, int x2, int x3, int x4, int y)
    {
        if (arrow05 == null)
        {
            arrow05 = Pool.getImageFromPool("/sys/arrow05.png", 0);
        }

        Tools.drawFontWithShadow(g, name, x1, y, 16769628, 15626775, 20);
        Tools.drawNumberImage(g, curValue, x2, y + ((Tools.FONT_ROW_SPACE - numImg.getHeight()) / 2), numImg, numW, numH, 24);
        MyTools.drawRegion(g, arrow05, arrow05.getWidth() / 2, 0, arrow05.getWidth() / 2, arrow05.getHeight(), 0, x3,
                           y + ((Tools.FONT_ROW_SPACE - arrow05.getHeight()) / 2), 20);
        Tools.drawNumberImage(g, nextValue, x4, y + ((Tools.FONT_ROW_SPACE - numImg.getHeight()) / 2), numImg, numW, numH, 20);
    }


    /**
     * Appends one row to text: label glyphs, a 20-pixel space, the current value's digits, 10, the
     * half-width arrow, 10, and the next value's digits, then addOneRow commits the elements
     * collected in text's temp buffers. It does nothing if text, the glyph list or the digit image
     * is missing.
     */
    public static void addValueChange(ColorfulText text, short[] wordIndexArr, int curValue, int nextValue,
                                      Image numImg, int numClipW, int numClipH)
    {
        if (text != null && wordIndexArr != null && numImg != null)
        {
            if (arrow05 == null)
            {
                arrow05 = Pool.getImageFromPool("/sys/arrow05.png", 0);
            }

            if (GameData.fontLib1 == null)
            {
                GameData.fontLib1 = Pool.getImageFromPool("/sys/wenzi16.png", 0);
            }

            Image[] tempImgArr;
            short[] temp;

            // With Config.cutImg above 0, glyphs and digits are cut into separate images;
            // otherwise the row refers to clip indices in the shared sheet.
            if (Config.cutImg > 0)
            {
                tempImgArr = MyTools.getImageOfClip(GameData.fontLib1, GameData.fontLib1W, GameData.fontLib1H, wordIndexArr);
                text.addElementOfImageArr(tempImgArr);
            }
            else
            {
                text.addElementOfImageBlock_Arr(GameData.fontLib1, GameData.fontLib1W, GameData.fontLib1H, wordIndexArr);
            }

            text.addElementOfSpace(20);

            if (Config.cutImg > 0)
            {
                tempImgArr = MyTools.getNumImgArr(curValue, numImg, numClipW, numClipH);
                text.addElementOfImageArr(tempImgArr);
            }
            else
            {
                temp = MyTools.getNumberClipArr(curValue);
                text.addElementOfImageBlock_Arr(numImg, numClipW, numClipH, temp);
            }

            text.addElementOfSpace(10);

            if (arrow05 != null)
            {
                text.addElementOfImageBlock(arrow05, arrow05.getWidth() / 2, arrow05.getHeight(), 1);
            }

            text.addElementOfSpace(10);

            if (Config.cutImg > 0)
            {
                tempImgArr = MyTools.getNumImgArr(nextValue, numImg, numClipW, numClipH);
                text.addElementOfImageArr(tempImgArr);
            }
            else
            {
                temp = MyTools.getNumberClipArr(nextValue);
                text.addElementOfImageBlock_Arr(numImg, numClipW, numClipH, temp);
            }

            text.addOneRow(text.tempVc, text.tempNewInfos, text.tempDrawTypes);
        }
    }


    /**
     * Drops the definition tables, the finished-task record and the cached images, so the next
     * readInitData or getTaskNumberIndex reloads the file. strArr1 and GameData.tasks are left as
     * they are.
     */
    public static void clearData()
    {
        finishedTaskNums = null;

        numbers = null;
        notes = null;
        names = null;
        types = null;
        awards = null;
        completeConditions = null;
        acceptConditions = null;

        taskImg = null;
        arrow05 = null;
    }


    /**
     * True when the bottom of a row placed at proLineH, shifted by the scroll offset
     * SystemPan.offInfoY, lies between 0 and curInfoViewH inclusive. With an offset of -40, a
     * 20-high row at 20 ends at 0 and is drawn, while one at 0 ends at -20 and is skipped.
     */
    public static boolean canDraw(short proLineH, int lineH)
    {
        boolean canDraw = false;

        if (SystemPan.offInfoY + proLineH + lineH >= 0 && SystemPan.offInfoY + proLineH + lineH <= SystemPan.curInfoViewH)
        {
            canDraw = true;
        }

        return canDraw;
    }
}
