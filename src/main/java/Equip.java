/*
 * Models one piece of equipment together with the static tables that describe every equipment type
 * and every equipment set, which are parsed lazily from the "/bin/equip.txt" resource.
 * readEquipData fills parallel static arrays that share one row index, and getEqNumberIndex turns
 * an equipment number into that row, so most instance methods start with that lookup. The
 * constructor that takes a rank rolls a quality rank, then createEquip scales the row's base and
 * special values and rolls extra attribute bonuses. The stat getters add those rolled fields to
 * addData, which update raises using materials, and getEqInfo, getSuit and suitAdd turn the result
 * into display text and set bonuses. clearData nulls the tables so the next lookup parses the file
 * again.
 */
import javax.microedition.lcdui.Image;

public final class Equip {

    public static final byte proWhite = 1;
    public static final byte proBlue = 2;
    public static final byte proGold = 3;
    /**
     * Quality ranks stored in eqRank; createEquip scales stats by rank, and wordsColor is indexed
     * by eqRank - 1.
     */
    public static final byte ORDINARYEQUIP = 1;
    public static final byte BESTEQUIP = 2;
    public static final byte GOLDEQUIP = 3;

    /**
     * Codes found in column 0 of an eqSpecialArr row; createEquip matches them to pick which
     * special field receives the scaled value.
     */
    public static final byte Ty_addHpMp = 1;
    public static final byte Ty_addMp = 2;
    public static final byte Ty_addHp = 3;
    public static final byte Ty_addSpeed = 4;
    public static final byte Ty_addDodge = 5;
    public static final byte Ty_addPr1 = 6;
    public static final byte Ty_addPr2 = 7;
    public static final byte Ty_addPr3 = 8;
    public static final byte Ty_addPr4 = 9;
    public static final byte Ty_addCrit = 10;
    public static final byte Ty_addAtk = 11;
    public static final byte Ty_addDef = 12;
    /**
     * Source of instance ids; getMaxId hands out the current value and then increments it, so ids
     * start at 1.
     */
    public static int maxId = 1;

    public static byte MaxupdateNum = 10;

    /**
     * When false, isCanUse returns true without checking requirements and getEqInfo omits the
     * requirement section.
     */
    boolean haveCondition = true;

    /**
     * One text colour per rank, indexed by eqRank - 1.
     */
    public static final int[] wordsColor = {3618615, 529136, 16124097};

    static String[] equipTypeNames = {"武器", "衣服", "帽子",
                                   "鞋子", "项链", "戒指",
                                   "护手", "腰饰"};
    public byte eqRank;
    public int id;
    /**
     * Equipment type number as written in the data file; it is matched against eqNumArr to find
     * the table row and is not itself a row index.
     */
    public short number;
    /**
     * Rolled base value; getEqAddAtk counts it when the row's eqBaseArr kind is 1, getEqAddDef
     * when the kind is 2.
     */
    public short base;
    /**
     * Special bonuses, set once by createEquip from the row's special entry scaled by the rank
     * multiplier.
     */
    public short specialHP;
    public short specialMP;
    public short specialSpeed;
    public short specialDodge;
    public short specialPr1;
    public short specialPr2;
    public short specialPr3;
    public short specialPr4;
    public short specialCrit;
    /**
     * ex1 fields: at most one is set, and only for rank 2 or 3; ex2 fields are set only for rank
     * 3.
     */
    public short ex1Pr1;
    public short ex1Pr2;
    public short ex1Pr3;
    public short ex1Pr4;
    public short ex2Pr1;
    public short ex2Pr2;
    public short ex2Pr3;
    public short ex2Pr4;
    public byte level = 0;
    /**
     * Bonuses gained from strengthening, indexed like MySprite.PR_NAME; the getters read indices 0
     * to 10 (0 HP, 1 MP, 2 attack, 3 defence, 4 speed, 5 dodge, 6 crit, 7 to 10 the four
     * attributes).
     */
    short[] addData;

    public byte updateNum = 0;


    /**
     * Three percentages from the "equippro:" section used by the rank roll as cumulative
     * thresholds for ranks 1, 2 and 3.
     */
    public static byte[] eqPro;
    public static String[] eqNameArr;
    /**
     * Per row: [special type code, base special value].
     */
    public static short[][] eqSpecialArr;
    public static short[] eqSellPriceArr;
    public static short[] eqBuyPriceArr;
    /**
     * Per row: [kind, base value]; kind 1 feeds attack and kind 2 feeds defence.
     */
    public static short[][] eqBaseArr;
    /**
     * Per row: list of requirement tuples, or null when the data column is "0"; this array is
     * pre-sized so null rows keep the row index aligned.
     */
    public static short[][][] eqNeedArr;
    public static byte[] eqPosArr;
    public static short[] eqAdd1Arr;
    public static short[] eqAdd2Arr;
    /**
     * Equipment numbers; position i here is the row index used by every other eq* array.
     */
    private static short[] eqNumArr;
    public static byte[][] eqIconArr;
    public static String[] eqNoteArr;
    public static String[] iconNameArr;
    public static byte[][] iconWH;

    /**
     * Per suit: bonus tiers as [attribute index, value]; tier 0 needs 3 pieces, tier 1 needs 5,
     * later tiers need 8.
     */
    public static short[][][] suitEqAddPr;
    /**
     * Per suit: the equipment numbers that belong to it.
     */
    public static short[][] suitOfEquipNum;
    private static short[] suitEqNumArr;
    private static String[] suitNameArr;
    public static int[] suitColor;

    /**
     * Leaves tables unloaded and stats zero; the caller is expected to fill the fields.
     */
    public Equip() {
        level = 0;
        updateNum = 0;
        id = getMaxId();
        addData = new short[MySprite.lvUpAddDataLen];
    }

    /**
     * Loads the tables and sets the number but rolls nothing, so eqRank, base and all bonuses stay
     * 0.
     */
    public Equip(int num) {
        readEquipData();
        level = 0;
        updateNum = 0;
        number = (short) num;
        id = getMaxId();
        addData = new short[MySprite.lvUpAddDataLen];
    }

    /**
     * A rank of 0 or less triggers a random roll; a positive rank is used as given. createEquip
     * runs last because every value it rolls depends on eqRank.
     */
    public Equip(int num, int rank) {
        readEquipData();
        number = (short) num;
        this.id = getMaxId();
        addData = new short[MySprite.lvUpAddDataLen];
        if (rank <= 0) {
            // Example with eqPro = {60, 30, 10}: roll 45 plus 20 for one buyGTimes gives 65, which
            // is over 60 but at most 90, so the rank becomes 2. Any roll above the summed
            // thresholds also ends as rank 3.
            int randNum = MyTools.getRandInt(1, 100);
            // Each buyGTimes adds 20 to the roll, pushing it toward the higher-rank bands.
            if (SmsPan.buyGTimes > 0) {
                randNum += SmsPan.buyGTimes * 20;
            }
            if (randNum <= eqPro[0])
            {
                eqRank = ORDINARYEQUIP;
            } else if (randNum <= eqPro[0] + eqPro[1])
            {
                eqRank = BESTEQUIP;
            } else if (randNum <= eqPro[0] + eqPro[1] + eqPro[2])
            {
                eqRank = GOLDEQUIP;
            } else {
                eqRank = GOLDEQUIP;
            }

        } else {
            eqRank = (byte) rank;
        }
        createEquip();
    }

    /**
     * The int counter keeps growing while the returned value is cast to short.
     */
    public static short getMaxId() {
        return (short) (maxId++);
    }

    /**
     * X is a percentage multiplier picked from the rank's band (100-115, 125-140 or 150-165). It
     * stays at 100 when the base entry has fewer than two values, leaving specials unscaled.
     * Example: base 40 at rank 3 with X = 160 gives 40 * 160 / 100 = 64.
     */
    private void createEquip() {
        short X = 100;
        short eqNumIndex = getEqNumberIndex(number);
        // An unknown number leaves every stat at zero.
        if (eqNumIndex >= 0) {
            if (eqBaseArr[eqNumIndex].length >= 2) {
                if (eqRank == ORDINARYEQUIP) {
                    X = (short) MyTools.getRandInt(100, 115);
                    base = (short) (eqBaseArr[eqNumIndex][1] * X / 100);
                } else if (eqRank == BESTEQUIP) {
                    X = (short) MyTools.getRandInt(125, 140);
                    base = (short) (eqBaseArr[eqNumIndex][1] * X / 100);
                } else if (eqRank == GOLDEQUIP) {
                    X = (short) MyTools.getRandInt(150, 165);
                    base = (short) (eqBaseArr[eqNumIndex][1] * X / 100);
                }
            }
            short specialPrType = eqSpecialArr[eqNumIndex][0];
            if (specialPrType == Ty_addHpMp) {
                // The scaled total is split at random between HP and MP: total 50 with hp rolled
                // as 18 gives mp 32, so the two always add up to the total.
                short prTotleHPMP = (short) (eqSpecialArr[eqNumIndex][1] * X / 100);
                short hp = (short) MyTools.getRandInt(0, prTotleHPMP);
                short mp = (short) (prTotleHPMP - hp);
                specialHP = hp;
                specialMP = mp;
            } else if (specialPrType == Ty_addMp) {
                specialMP = (short) (eqSpecialArr[eqNumIndex][1] * X / 100);
            } else if (specialPrType == Ty_addHp) {
                specialHP = (short) (eqSpecialArr[eqNumIndex][1] * X / 100);
            } else if (specialPrType == Ty_addSpeed) {
                specialSpeed = (short) (eqSpecialArr[eqNumIndex][1] * X / 100);
            } else if (specialPrType == Ty_addDodge) {
                specialDodge = (short) (eqSpecialArr[eqNumIndex][1] * X / 100);
            } else if (specialPrType == Ty_addPr2) {
                specialPr2 = (short) (eqSpecialArr[eqNumIndex][1] * X / 100);
            } else if (specialPrType == Ty_addPr1) {
                specialPr1 = (short) (eqSpecialArr[eqNumIndex][1] * X / 100);
            } else if (specialPrType == Ty_addPr3) {
                specialPr3 = (short) (eqSpecialArr[eqNumIndex][1] * X / 100);
            } else if (specialPrType == Ty_addPr4) {
                specialPr4 = (short) (eqSpecialArr[eqNumIndex][1] * X / 100);
            } else if (specialPrType == Ty_addCrit) {
                specialCrit = (short) (eqSpecialArr[eqNumIndex][1] * X / 100);
            }

            // The bonus equals eqAdd1Arr[row] plus a random 1 to 50 percent of it. Example: 20
            // with a roll of 25 gives 20 + 20 * 25 / 100 = 25.
            if (eqRank == BESTEQUIP || eqRank == GOLDEQUIP) {
                byte prType = (byte) MyTools.getRandInt(1, 4);
                if (prType == 1) {

                    ex1Pr1 = (short) (eqAdd1Arr[eqNumIndex] + multiply(
                            eqAdd1Arr[eqNumIndex],
                            MyTools.getRandInt(1, 50), 100));
                } else if (prType == 2) {

                    ex1Pr2 = (short) (eqAdd1Arr[eqNumIndex] + multiply(
                            eqAdd1Arr[eqNumIndex],
                            MyTools.getRandInt(1, 50), 100));

                } else if (prType == 3) {
                    ex1Pr3 = (short) (eqAdd1Arr[eqNumIndex] + multiply(
                            eqAdd1Arr[eqNumIndex],
                            MyTools.getRandInt(1, 50), 100));
                } else if (prType == 4) {
                    ex1Pr4 = (short) (eqAdd1Arr[eqNumIndex] + multiply(
                            eqAdd1Arr[eqNumIndex],
                            MyTools.getRandInt(1, 50), 100));
                }
                // Rank 3 rolls a second attribute independently from eqAdd2Arr; it may hit the
                // same attribute as ex1, but it goes into a separate ex2 field.
                if (eqRank == GOLDEQUIP) {
                    byte prType2 = (byte) MyTools.getRandInt(1, 4);
                    if (prType2 == 1) {
                        ex2Pr1 += (short) (eqAdd2Arr[eqNumIndex] + multiply(
                                eqAdd2Arr[eqNumIndex],
                                MyTools.getRandInt(1, 50), 100));
                    } else if (prType2 == 2) {
                        ex2Pr2 += (short) (eqAdd2Arr[eqNumIndex] + multiply(
                                eqAdd2Arr[eqNumIndex],
                                MyTools.getRandInt(1, 50), 100));
                    } else if (prType2 == 3) {
                        ex2Pr3 += (short) (eqAdd2Arr[eqNumIndex] + multiply(
                                eqAdd2Arr[eqNumIndex],
                                MyTools.getRandInt(1, 50), 100));
                    } else if (prType2 == 4) {
                        ex2Pr4 += (short) (eqAdd2Arr[eqNumIndex] + multiply(
                                eqAdd2Arr[eqNumIndex],
                                MyTools.getRandInt(1, 50), 100));
                    }
                }
            }
            // A new item always starts unstrengthened.
            level = 0;
            updateNum = 0;

        }
    }

    /**
     * Parses only while eqNameArr is null. The file has sections "equip:", "iconPath:", "suit:"
     * and "equippro:", each ending at "end". Equip columns are 0 number, 1 name, 2 position, 3
     * base list, 4 special list, 5 add1, 6 add2, 7 icon list, 8 note, 9 buy price, 10 sell price,
     * 11 requirements. An exception is printed and swallowed, which can leave the tables partly
     * filled.
     */
    public static void readEquipData() {
        try {
            String[][] allEquipData;
            if (eqNameArr == null) {
                String allData;
                allData = Tools.readUTFFile("/bin/equip.txt");

                allEquipData = Tools.getStrLineArrEx2(allData, "equip:",
                        "end", null, "\t");
                String[][] iconstr = Tools.getStrLineArrEx2(allData,
                        "iconPath:", "end", "=");
                String[][] suitData = Tools.getStrLineArrEx2(allData,
                        "suit:", "end", null, "\t");
                // Icon names and clip sizes are kept only when Config.pansShowType is above 1;
                // otherwise iconNameArr and iconWH stay null.
                if (iconstr != null) {
                    for (int i = 0; i < iconstr.length; i++) {
                        if (Config.pansShowType > 1) {
                            iconNameArr = Tools.addToStrArr(iconNameArr,
                                    iconstr[i][0]);
                            byte[] wh = {Tools.str2byte(iconstr[i][1]),
                                         Tools.str2byte(iconstr[i][2])};
                            iconWH = Tools.addToByteArr2(iconWH, wh);
                        }
                    }
                }
                eqPro = Tools.getByteLineArrEx(allData, "equippro:",
                        "end", "=");
                if (allEquipData != null) {
                    eqNeedArr = new short[allEquipData.length][][];
                    for (short i = 0; i < allEquipData.length; i++) {
                        // Every array except eqNeedArr grows by one append per row, so all of them
                        // keep the same row order.
                        eqNumArr = Tools.addToShortArr(eqNumArr, Tools
                                .str2short(allEquipData[i][0]));
                        eqNameArr = Tools.addToStrArr(eqNameArr,
                                allEquipData[i][1]);
                        eqPosArr = Tools.addToByteArr(eqPosArr, Tools
                                .str2byte(allEquipData[i][2]));
                        eqBaseArr = Tools.addToShortArr2(eqBaseArr, Tools
                                .splitStrToShortArr(allEquipData[i][3], ","));
                        eqSpecialArr = Tools.addToShortArr2(eqSpecialArr,
                                Tools.splitStrToShortArr(allEquipData[i][4],
                                        ","));
                        eqAdd1Arr = Tools.addToShortArr(eqAdd1Arr, Tools
                                .str2short(allEquipData[i][5]));
                        eqAdd2Arr = Tools.addToShortArr(eqAdd2Arr, Tools
                                .str2short(allEquipData[i][6]));
                        if (Config.pansShowType > 1) {
                            eqIconArr = Tools.addToByteArr2(eqIconArr, Tools
                                    .splitStrToByteArr(allEquipData[i][7],
                                            ","));
                        }

                        eqNoteArr = Tools.addToStrArr(eqNoteArr,
                                allEquipData[i][8]);
                        eqBuyPriceArr = Tools.addToShortArr(eqBuyPriceArr, Tools
                                .str2short(allEquipData[i][9]));
                        eqSellPriceArr = Tools.addToShortArr(eqSellPriceArr, Tools
                                .str2short(allEquipData[i][10]));
                        // "0" means no requirements; otherwise "a,b|c,d,e" is split into one short
                        // array per "|" group.
                        if (!allEquipData[i][11].equals("0")) {
                            eqNeedArr[i] = Tools.splitStrToShortArr2(
                                    allEquipData[i][11], "|", ",");

                        }
                    }
                }
                if (suitData != null) {

                    // Suit columns are 0 suit number, 1 name, 2 bonus tiers ("0" for none), 3
                    // member equipment numbers, 4 colour.
                    suitEqAddPr = new short[suitData.length][][];
                    for (short i = 0; i < suitData.length; i++) {
                        suitEqNumArr = Tools.addToShortArr(suitEqNumArr, Tools
                                .str2short(suitData[i][0]));
                        suitNameArr = Tools.addToStrArr(suitNameArr, suitData[i][1]);
                        if (!suitData[i][2].equals("0")) {
                            suitEqAddPr[i] = Tools.splitStrToShortArr2(suitData[i][2],
                                    "|", ",");
                        }
                        suitOfEquipNum = Tools.addToShortArr2(suitOfEquipNum,
                                Tools.splitStrToShortArr(suitData[i][3], ","));
                        suitColor = Tools.addToIntArr(suitColor,
                                Tools.str2int(suitData[i][4]));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search that returns the row index, or -1 when the number is not found, is 0 or less,
     * or the tables failed to load.
     */
    public static short getEqNumberIndex(int num) {
        if (eqNumArr == null) {
            readEquipData();
        }
        short index = -1;
        for (short i = 0; num > 0 && eqNumArr != null && i < eqNumArr.length; i++) {
            if (eqNumArr[i] == num) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Same search over suit numbers; -1 when absent.
     */
    public static short getSuitNumberIndex(int num) {
        if (suitEqNumArr == null) {
            readEquipData();
        }
        short index = -1;
        for (short i = 0; num > 0 && suitEqNumArr != null
                && i < suitEqNumArr.length; i++) {
            if (suitEqNumArr[i] == num) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Type 1 needs role.statusData[0] to be at least need[i][1]; type 2 tuples [2, attribute 1 to
     * 4, value] compare against the role's shown attribute totals. The first unmet requirement
     * returns false. Unknown equipment, rows without requirements and unknown types all pass.
     */
    public boolean checkEqUse(MySprite role) {
        short eqIndex = getEqNumberIndex(number);
        if (eqIndex >= 0) {
            if (eqNeedArr != null && eqNeedArr[eqIndex] != null) {
                short[][] need = eqNeedArr[eqIndex];
                for (int i = 0; i < need.length; i++) {
                    byte type = (byte) need[i][0];
                    if (type == 1) {
                        if (role.statusData[0] < need[i][1]) {
                            return false;
                        }
                    } else if (type == 2)
                    {
                        byte type2 = (byte) need[i][1];
                        short value = need[i][2];
                        if (type2 == 1) {
                            if (role.getShowTotalPr1() < value) {
                                return false;
                            }
                        } else if (type2 == 2) {
                            if (role.getShowTotalPr2() < value) {
                                return false;
                            }
                        } else if (type2 == 3) {
                            if (role.getShowTotalPr3() < value) {
                                return false;
                            }
                        } else if (type2 == 4) {
                            if (role.getShowTotalPr4() < value) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }
    /**
     * Each attribute total is the strengthening bonus plus the special, ex1 and ex2 values for
     * that attribute.
     */
    public int getEqAddPr1() {
        return addData[7] + specialPr1 + ex1Pr1 + ex2Pr1;
    }

    public int getEqAddPr2() {
        return addData[8] + specialPr2 + ex1Pr2 + ex2Pr2;
    }

    public int getEqAddPr3() {
        return addData[9] + specialPr3 + ex1Pr3 + ex2Pr3;
    }

    public int getEqAddPr4() {
        return addData[10] + specialPr4 + ex1Pr4 + ex2Pr4;
    }

    /**
     * Base and addData[2] count only for kind 1 rows, while every item adds two attack per
     * attribute-1 point. Example: base 64, addData[2] 5 and attribute-1 total 3 give 64 + 5 + 6 =
     * 75; a non-weapon with the same attribute gives 6.
     */
    public int getEqAddAtk() {
        short eqIndex = getEqNumberIndex(number);
        return eqBaseArr[eqIndex][0] == 1 ? (base + addData[2] + getEqAddPr1() * 2)
                : getEqAddPr1() * 2;
    }

    /**
     * Same pattern for kind 2 rows, with four defence per attribute-2 point.
     */
    public int getEqAddDef() {
        short eqIndex = getEqNumberIndex(number);
        return eqBaseArr[eqIndex][0] == 2 ? (base + addData[3] + getEqAddPr2() * 4)
                : getEqAddPr2() * 4;
    }

    /**
     * Attribute 3 gives 8 HP per point; attribute 4 below gives 10 MP per point.
     */
    public int getEqAddHp() {
        return specialHP + addData[0] + getEqAddPr3() * 8;
    }

    public int getEqAddMp() {
        return specialMP + addData[1] + getEqAddPr4() * 10;
    }

    /**
     * Attribute 2 also feeds speed at one per point, and dodge at half per point with integer
     * division (5 gives 2). Crit takes half the attribute-4 total the same way.
     */
    public short getEqAddSpeed() {
        return (short) (specialSpeed + addData[4] + getEqAddPr2() * 1);
    }

    public short getEqAddDodge() {
        return (short) (specialDodge + addData[5] + getEqAddPr2() / 2);
    }

    public short getEqAddCrit() {
        return (short) (specialCrit + addData[6] + getEqAddPr4() / 2);
    }

    /**
     * Each material number is mapped through GameData; its [attribute index, amount] pair is added
     * to addData and listed in the message. Unknown materials are skipped, but level still rises
     * by one per call.
     */
    public void update(short[] stuff) {

        StringBuffer bf = new StringBuffer();
        bf.append("装备强化成功！|");
        for (byte i = 0; i < stuff.length; i++) {
            short M_INDEX = GameData.getMatNumberIndex(stuff[i]);
            if (M_INDEX >= 0) {
                if (GameData.matProps != null && GameData.matProps[M_INDEX] != null) {
                    short[] temp = GameData.matProps[M_INDEX];
                    if (temp != null && temp.length >= 2) {
                        addData[temp[0]] += temp[1];
                        bf.append(MySprite.PR_NAME[temp[0]] + "+" + temp[1] + "|");
                    }
                }
            }
        }
        level++;
        bf.append("装备强化到+ " + (int) level);

        SceneCanvas.self.showMeg(bf.toString(), (byte) 0, 0);
    }

    /**
     * Cost depends only on level, as (level + 2)^2 * 20: level 0 costs 80 and level 3 costs 500.
     */
    public short costOfEqUpdate(short[] stuff) {

        short costNum = (short) ((level + 2) * (level + 2) * 20);
        return costNum;
    }

    /**
     * With showType 0 and a non-null text, each segment is added to text in its own colour and the
     * returned string holds only rank, name and level. Otherwise everything is joined into the
     * returned string with full-width commas.
     */
    public String getEqInfo(ColorfulText text, int showType) {
        StringBuffer info = new StringBuffer();
        short eqIndex = getEqNumberIndex(number);

        if (eqRank == Equip.ORDINARYEQUIP) {
            info.append("[普通]");

        } else if (eqRank == Equip.BESTEQUIP) {
            info.append("[精致]");

        } else if (eqRank == Equip.GOLDEQUIP) {
            info.append("[天赐]");

        }

        info.append(eqNameArr[eqIndex]);
        info.append("+" + level);

        if (showType == 0 && text != null)
            text.addText(info.toString(), null, Equip.wordsColor[eqRank - 1]);



        // Only kind 1 or 2 rows show a base line, including the strengthening bonus for that stat.
        short type = eqBaseArr[eqIndex][0];

        String tempStr;
        if (type == 1) {
            tempStr = MySprite.PR_NAME[2] + "+" + (base + addData[2]);
            if (showType == 0 && text != null)
                text.addText(" " + tempStr, null, Artifacts.color1[0]);
            else
                info.append("，" + tempStr);
        } else if (type == 2) {
            tempStr = MySprite.PR_NAME[3] + "+" + (base + addData[3]);
            if (showType == 0 && text != null)
                text.addText(" " + tempStr, null, Artifacts.color1[3]);
            else
                info.append("，" + tempStr);
        }
        // Specials are listed only when positive, each in a fixed colour from Artifacts.color1.
        if (specialPr1 > 0) {
            tempStr = MySprite.PR_NAME[7] + "+" + specialPr1;
            if (showType == 0 && text != null)
                text.addText(" " + tempStr, null, Artifacts.color1[0]);
            else
                info.append("，" + tempStr);
        }
        if (specialPr2 > 0) {
            tempStr = MySprite.PR_NAME[8] + "+" + specialPr2;
            if (showType == 0 && text != null)
                text.addText(" " + tempStr, null, Artifacts.color1[3]);
            else
                info.append("，" + tempStr);

        }
        if (specialPr3 > 0) {
            tempStr = MySprite.PR_NAME[9] + "+" + specialPr3;
            if (showType == 0 && text != null)
                text.addText(" " + tempStr, null, Artifacts.color1[0]);
            else
                info.append("，" + tempStr);

        }
        if (specialPr4 > 0) {
            tempStr = MySprite.PR_NAME[10] + "+" + specialPr4;
            if (showType == 0 && text != null)
                text.addText(" " + tempStr, null, Artifacts.color1[1]);
            else
                info.append("，" + tempStr);
        }
        if (specialHP + addData[0] > 0) {
            tempStr = MySprite.PR_NAME[0] + "+" + (specialHP + addData[0]);
            if (showType == 0 && text != null)
                text.addText(" " + tempStr, null, Artifacts.color1[0]);
            else
                info.append("，" + tempStr);

        }
        if (specialMP + addData[1] > 0) {
            tempStr = MySprite.PR_NAME[1] + "+" + (specialMP + addData[1]);
            if (showType == 0 && text != null)
                text.addText(" " + tempStr, null, Artifacts.color1[1]);
            else
                info.append("，" + tempStr);

        }
        if (specialSpeed > 0) {
            tempStr = MySprite.PR_NAME[4] + "+" + specialSpeed;
            if (showType == 0 && text != null)
                text.addText(" " + tempStr, null, Artifacts.color1[1]);
            else
                info.append("，" + tempStr);

        }
        if (specialDodge > 0) {
            tempStr = MySprite.PR_NAME[5] + "+" + specialDodge;
            if (showType == 0 && text != null)
                text.addText(" " + tempStr, null, Artifacts.color1[1]);
            else
                info.append("，" + tempStr);

        }

        if (specialCrit > 0) {
            tempStr = MySprite.PR_NAME[6] + "+" + specialCrit;
            if (showType == 0 && text != null)
                text.addText(" " + tempStr, null, Artifacts.color1[0]);
            else
                info.append("，" + tempStr);

        }
        // Extra bonuses are shown only for ranks that can roll them.
        if (eqRank == Equip.BESTEQUIP || eqRank == Equip.GOLDEQUIP) {
            if (ex1Pr1 > 0) {
                tempStr = MySprite.PR_NAME[7] + "+" + ex1Pr1;
                if (showType == 0 && text != null)
                    text.addText(" " + tempStr, null, Artifacts.color1[0]);
                else
                    info.append("，" + tempStr);
            }
            if (ex1Pr2 > 0) {
                tempStr = MySprite.PR_NAME[8] + "+" + ex1Pr2;
                if (showType == 0 && text != null)
                    text.addText(" " + tempStr, null, Artifacts.color1[3]);
                else
                    info.append("，" + tempStr);
            }
            if (ex1Pr3 > 0) {
                tempStr = MySprite.PR_NAME[9] + "+" + ex1Pr3;
                if (showType == 0 && text != null)
                    text.addText(" " + tempStr, null, Artifacts.color1[0]);
                else
                    info.append("，" + tempStr);

            }
            if (ex1Pr4 > 0) {
                tempStr = MySprite.PR_NAME[10] + "+" + ex1Pr4;
                if (showType == 0 && text != null)
                    text.addText(" " + tempStr, null, Artifacts.color1[1]);
                else
                    info.append("，" + tempStr);

            }
        }

        if (eqRank == Equip.GOLDEQUIP) {
            if (ex2Pr1 > 0) {
                tempStr = MySprite.PR_NAME[7] + "+" + ex2Pr1;
                if (showType == 0 && text != null)
                    text.addText(" " + tempStr, null, Artifacts.color1[0]);
                else
                    info.append("，" + tempStr);

            }
            if (ex2Pr2 > 0) {
                tempStr = MySprite.PR_NAME[8] + "+" + ex2Pr2;
                if (showType == 0 && text != null)
                    text.addText(" " + tempStr, null, Artifacts.color1[3]);
                else
                    info.append("，" + tempStr);
            }
            if (ex2Pr3 > 0) {
                tempStr = MySprite.PR_NAME[9] + "+" + ex2Pr3;
                if (showType == 0 && text != null)
                    text.addText(" " + tempStr, null, Artifacts.color1[0]);
                else
                    info.append("，" + tempStr);

            }
            if (ex2Pr4 > 0) {
                tempStr = MySprite.PR_NAME[10] + "+" + ex2Pr4;
                if (showType == 0 && text != null)
                    text.addText(" " + tempStr, null, Artifacts.color1[1]);
                else
                    info.append("，" + tempStr);

            }
        }

        // Lists every tier of this item's suit, labelled with the piece count it needs, whether or
        // not those pieces are worn.
        short suitEq;
        suitEq = getSuitEquipIndex();
        if (suitEq >= 0 && suitEqAddPr != null && suitEqAddPr[suitEq] != null) {
            tempStr = "套装属性：";
            if (showType == 0 && text != null)
                text.addText(tempStr, null, Artifacts.color1[1]);
            else
                info.append("，" + tempStr);
            for (byte i = 0; i < suitEqAddPr[suitEq].length; i++) {
                short[] temp = suitEqAddPr[suitEq][i];
                if (temp != null && temp.length >= 2) {
                    tempStr = MySprite.PR_NAME[temp[0]] + "+" + temp[1];
                    tempStr += "（" + suitNameArr[suitEq];
                    if (i == 0)
                        tempStr += "3/8）";
                    else if (i == 1)
                        tempStr += "5/8）";
                    else if (i == 2)
                        tempStr += "8/8）";

                    if (showType == 0 && text != null)
                        text.addText(" " + tempStr, null, Artifacts.color1[1]);
                    else {
                        if (i != suitEqAddPr[suitEq].length - 1)
                            info.append("，");
                        info.append(tempStr);
                    }

                }
            }
        }

        // Lists requirements in the same tuple format that checkEqUse checks.
        if (haveCondition && eqIndex >= 0 && eqNeedArr != null
                && eqNeedArr[eqIndex] != null) {
            tempStr = "装备需求：";
            if (showType == 0 && text != null)
                text.addText(tempStr, null, Artifacts.color1[0]);
            else
                info.append("，" + tempStr);
            short[][] need = eqNeedArr[eqIndex];
            for (int i = 0; i < need.length; i++) {
                byte type1 = (byte) need[i][0];
                if (type1 == 1) {
                    tempStr = "人物等级" + need[i][1];
                } else if (type1 == 2)
                {
                    byte type2 = (byte) need[i][1];
                    short value = need[i][2];
                    if (type2 == 1) {
                        tempStr = MySprite.PR_NAME[7] + value;
                    } else if (type2 == 2) {
                        tempStr = MySprite.PR_NAME[8] + value;
                    } else if (type2 == 3) {
                        tempStr = MySprite.PR_NAME[9] + value;
                    } else if (type2 == 4) {
                        tempStr = MySprite.PR_NAME[10] + value;
                    }
                }
                if (showType == 0 && text != null)
                    text.addText(" " + tempStr, null, Artifacts.color1[1]);
                else {
                    if (i != need.length - 1)
                        info.append("，");
                    info.append(tempStr);
                }
            }
        }
        return info.toString();
    }

    /**
     * Integer scale srcNum * multiNum / baseNum, truncated: multiply(20, 25, 100) gives 5.
     */
    public static int multiply(int srcNum, int multiNum, int baseNum) {
        return srcNum * multiNum / baseNum;
    }

    /**
     * Returns 0 for an unknown number.
     */
    public byte getEqPos() {

        short eqIndex = getEqNumberIndex(number);
        byte pos = 0;
        if (eqIndex >= 0)
            pos = eqPosArr[eqIndex];
        return pos;
    }

    public boolean isCanUse(MySprite role) {
        boolean can = true;
        if (haveCondition) {
            if (!checkEqUse(role)) {
                can = false;
            }
        }
        return can;
    }

    /**
     * iconNum is 1-based; null is returned when icons were not loaded.
     */
    public static Image getIconImg(int iconNum) {
        Image img = null;
        if (iconNameArr != null) {
            img = Pool.getImageFromPool(iconNameArr[iconNum - 1], 0);
        }
        return img;
    }

    /**
     * Returns {0, 0} when icon sizes were not loaded.
     */
    public static byte[] getIconClipWH(int iconNum) {
        byte[] wh = new byte[2];
        if (iconWH != null) {
            wh[0] = iconWH[iconNum - 1][0];
            wh[1] = iconWH[iconNum - 1][1];
        }
        return wh;
    }

    /**
     * Expects getSuit's output, where each entry is [[suit number], [held equipment numbers]];
     * returns the suit number of the first entry holding equipmentNumber, or 0.
     */
    public static short getSuitEquipNumber(short[][][] suitEquipOfNum,
                                           int equipNumber) {
        short suitNum = 0;
        for (short i = 0; suitEquipOfNum != null && i < suitEquipOfNum.length; i++) {
            if (Tools.intArrContain(suitEquipOfNum[i][1], equipNumber)) {
                suitNum = suitEquipOfNum[i][0][0];
                break;
            }
        }
        return suitNum;
    }

    /**
     * Index of the first suit whose member list contains this item's number, or -1.
     */
    public short getSuitEquipIndex() {
        short suitEqNum = -1;
        if (suitOfEquipNum != null) {
            for (short i = 0; i < suitOfEquipNum.length; i++) {
                for (byte j = 0; j < suitOfEquipNum[i].length; j++) {
                    if (number == suitOfEquipNum[i][j]) {
                        suitEqNum = i;
                        return (suitEqNum);
                    }
                }
            }
        }
        return suitEqNum;
    }

    /**
     * For each active suit, tiers unlock by held count: 3 or 4 unlock one, 5 to 7 unlock two, 8 or
     * more unlock all. Values of unlocked tiers whose attribute equals prNum are summed, and every
     * unlocked tier is written to text. Example: 5 pieces with tiers [7,10], [0,50], [7,20] and
     * prNum 7 gives 10.
     */
    public static int suitAdd(short[][][] suitEquip, byte prNum, ColorfulText text) {

        if (suitEquip != null) {

            if (text != null)
                text.addText("套装效果：", null, Artifacts.color1[1]);
            int totalValue = 0;
            for (short i = 0; i < suitEquip.length; i++) {
                short suitNum = suitEquip[i][0][0];
                short suitEqNum = getSuitNumberIndex(suitNum);
                if (suitEqNum >= 0 && suitEqAddPr != null
                        && suitEqAddPr[suitEqNum] != null) {
                    short count = (short) suitEquip[i][1].length;
                    byte max = 0;
                    if (count >= 8) {
                        max = (byte) suitEqAddPr[suitEqNum].length;
                    } else if (count >= 5) {
                        short count1 = 2;
                        max = (byte) count1;
                    } else if (count >= 3) {
                        short count1 = 1;
                        max = (byte) count1;
                    }
                    if (max > 0) {
                        for (byte k = 0; k < max; k++) {
                            short[] temp = suitEqAddPr[suitEqNum][k];
                            if (temp != null && temp.length >= 2) {
                                short type = temp[0];
                                short value = temp[1];
                                if (type == prNum)
                                    totalValue += value;
                                String tempStr = MySprite.PR_NAME[type] + "+" + value;
                                tempStr += "（" + suitNameArr[suitEqNum];
                                if (k == 0)
                                    tempStr += "3/8）";
                                else if (k == 1)
                                    tempStr += "5/8）";
                                else if (k == 2)
                                    tempStr += "8/8）";

                                if (text != null)
                                    text.addText(tempStr, null, Artifacts.color1[1]);
                            }
                        }
                    }
                }
            }
            return totalValue;
        } else {
            if (text != null)
                text.addText("套装效果：无", null, Artifacts.color1[1]);
        }
        return 0;
    }

    /**
     * For each suit, collects the numbers of items in eqArr that belong to it; a suit with 3 or
     * more matches becomes an entry [[suit number], [those numbers]]. Returns null when either
     * input is null or no suit qualifies.
     */
    public static short[][][] getSuit(Equip[] eqArr) {
        short[][][] suitEquip = null;
        if (eqArr != null && suitOfEquipNum != null) {
            suitEquip = null;
            for (short i = 0; i < suitOfEquipNum.length; i++) {
                short[] haveEquipNums = null;
                for (byte j = 0; j < eqArr.length; j++) {

                    if (suitOfEquipNum[i] != null
                            && eqArr[j] != null
                            && Tools
                            .intArrContain(suitOfEquipNum[i], eqArr[j].number)) {
                        haveEquipNums = Tools.addToShortArr(haveEquipNums,
                                eqArr[j].number);
                    }
                }
                if (haveEquipNums != null && haveEquipNums.length >= 3) {
                    short[][] temp = new short[2][];
                    temp[0] = new short[1];
                    temp[0][0] = suitEqNumArr[i];
                    temp[1] = haveEquipNums;
                    suitEquip = MyTools.addToShortArr3(suitEquip, temp);
                }
            }

            return suitEquip;
        }
        return suitEquip;
    }

    /**
     * maxId is not cleared.
     */
    public static void clearData() {
        // Because eqNameArr and eqNumArr become null, the next getEqNumberIndex or readEquipData
        // call parses the file again.
        eqNumArr = null;
        eqBaseArr = null;
        eqSpecialArr = null;
        eqBuyPriceArr = null;
        eqSellPriceArr = null;
        eqAdd1Arr = null;
        eqAdd2Arr = null;
        eqNoteArr = null;
        iconNameArr = null;
        eqIconArr = null;
        iconWH = null;
        eqNameArr = null;
        eqNeedArr = null;
        eqPosArr = null;
        eqPro = null;
        suitEqAddPr = null;
        suitOfEquipNum = null;
        suitEqNumArr = null;
        suitNameArr = null;
        suitColor = null;
    }

}
