/*
 * Builds the sprite templates and the reusable pools the game draws from: enemy creatures,
 * ActorShot shots plus a single bomb, EnemyShot shots, effects and items. Each template is loaded
 * from a .sprite file plus an image fetched through imageLoader, and every pool slot is made with
 * a copy constructor, so it starts as a copy of one template. loadActorSprites must run before
 * loadStage, because loadStage copies enemyTemplates by the type id stored in each stage entry and
 * reads default values from itemTable through moveY. loadStage also writes a shadow table back
 * into levelData for boss enemies.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

// This file is one part of the GameCanvas class. It sets up the creature, shot, effect,
// item and stage data for the game. Members used here and declared elsewhere in the class:
//   private static final byte[][] tileIndexTable
//   private static final int[][] itemTable
public final class GameCanvas extends Canvas implements Runnable {
    private static ImageLoader imageLoader;      // 图像加载管理器
    private static int sharedLevel = 0;
    private static int sharedLevel2 = 0;
    public static boolean gameOver = false;
    private int cloudX1;
    private int cloudScrollX;
    private int cloudX2;
    private int cloudY1;
    private int cloudY2;
    private int cartoonPos2;
    private int introStep2;
    /**
     * Supplies spiritCount and the spirits rows (type id, x, y, then four override columns where
     * -1 means use the default), and the edge images used as boss shadows; loadStage stores the
     * skyCounts table back into it.
     */
    private LevelLoader levelData;
    /**
     * One Creature per stage entry, copied from enemyTemplates; its length equals spiritCount, but
     * loadStage never fills slot 0, so that slot stays null.
     */
    private Creature[] enemies;              // 敌人
    /**
     * Indexed by enemy type id 0 to 21; only the ids listed in the chosen tileIndexTable row are
     * filled and the other slots stay null.
     */
    private Creature[] enemyTemplates;       // 敌人 Sprite
    /**
     * Taken straight from spiritCount, so it counts slot 0 as well; when it is positive, loadStage
     * creates one enemy fewer than this number.
     */
    private int enemyCount;        // 敌人数量
    private Player2[] enemyShotTemplates;      // 角色射击 模板
    /**
     * Forty copies made in loadActorShots: slot 0 comes from template 5 and slots 1 to 39 from
     * template 0.
     */
    private Player2[] enemyShotPool;           // 角色射击 对象池
    /**
     * A single Actor loaded from as6 and kept outside enemyShotTemplates.
     */
    private Actor enemyBomb;
    private Pickup[] pickupTemplates;         // 特效 模板
    /**
     * Twenty copies of pickupTemplates[0].
     */
    private Pickup[] pickups;                 // 特效 对象池
    private Player2[] bossEnemyShotTemplates;   // 敌方射击 模板
    /**
     * Twenty copies of bossEnemyShotTemplates[0].
     */
    private Player2[] bossEnemyShotPool;      // 敌方射击 对象池
    private Enemy[] itemSpriteData;   // 道具 模板
    /**
     * Five copies of itemSpriteData[0].
     */
    private Enemy[] itemSprites;      // 道具 对象池

    /**
     * 加载敌人精灵定义与图像资源
     * 该方法根据 tileIndexTable 中指定的类型索引，加载不同敌人实例，
     * 并为每个敌人设置对应的行为、血量、移动模式等属性。
     *
     * @param spriteIndex 敌人精灵模板的索引，用于选择加载哪一组敌人数据
     */
    private void loadActorSprites(int spriteIndex) {
                // 实例化敌人数组（共22个位置）
        enemyTemplates = new Creature[22];

                // 遍历当前索引对应的敌人类型数组
        for (int i = 0; i < tileIndexTable[spriteIndex].length; i++) {

                        // 根据敌人类型 ID 加载对应的敌人数据
            switch (tileIndexTable[spriteIndex][i]) {
                // Each case fills the slot whose index equals its type id, so array position and
                // id always match. An id outside 0 to 21 matches no case and is skipped, and a
                // repeated id loads the same slot again, replacing the earlier Creature. Every
                // case also sets moveY to that same id, which loadStage uses as the itemTable row
                // for default cooldown, lives, stance and combo.
                case 0:
                    enemyTemplates[0] = new Creature("/Sprite/s0.sprite", imageLoader.loadImage("/Sprite/s0.3pg", 0));
                    enemyTemplates[0].dirY = 0;
                    enemyTemplates[0].moveY = 0;        // 索引为 0
                    enemyTemplates[0].dirX = 0;
                    // hitPoints is written only for types 0, 5, 6 and 13 to 21; the other types
                    // keep whatever value the Creature constructor leaves.
                    enemyTemplates[0].hitPoints = 6;    // 普通血量
                    enemyTemplates[0].level = 500;
                    break;

                case 1:
                    enemyTemplates[1] = new Creature("/Sprite/s1.sprite", imageLoader.loadImage("/Sprite/s1.3pg", 0));
                    enemyTemplates[1].dirY = 1;
                    enemyTemplates[1].moveX = 2;
                    enemyTemplates[1].moveY = 1;        // 索引为 1
                    enemyTemplates[1].dirX = 0;
                    enemyTemplates[1].level = 1000;
                    break;

                case 2:
                    enemyTemplates[2] = new Creature("/Sprite/s2.sprite", imageLoader.loadImage("/Sprite/s2.3pg", 0));
                    enemyTemplates[2].dirY = 1;
                    enemyTemplates[2].moveX = 3;
                    enemyTemplates[2].moveY = 2;        // 索引为 2
                    enemyTemplates[2].dirX = 0;
                    enemyTemplates[2].level = 50;
                    break;

                case 3:
                    enemyTemplates[3] = new Creature("/Sprite/s3.sprite", imageLoader.loadImage("/Sprite/s3.3pg", 0));
                    enemyTemplates[3].dirY = 1;
                    enemyTemplates[3].moveX = 1;
                    enemyTemplates[3].moveY = 3;        // 索引为 3
                    enemyTemplates[3].dirX = 0;
                    enemyTemplates[3].level = 50;
                    break;

                case 4:
                    enemyTemplates[4] = new Creature("/Sprite/s4.sprite", imageLoader.loadImage("/Sprite/s4.3pg", 0));
                    enemyTemplates[4].dirY = 1;
                    enemyTemplates[4].moveX = 0;
                    enemyTemplates[4].moveY = 4;        // 索引为 4
                    enemyTemplates[4].dirX = 0;
                    enemyTemplates[4].level = 500;
                    // This is the only case that sets boss. loadStage gives a shadow entry to any
                    // enemy whose copied template has boss set.
                    enemyTemplates[4].boss = true;
                    break;

                case 5:
                    enemyTemplates[5] = new Creature("/Sprite/s5.sprite", imageLoader.loadImage("/Sprite/s5.3pg", 0));
                    enemyTemplates[5].dirY = 2;
                    enemyTemplates[5].moveX = 0;
                    enemyTemplates[5].moveY = 5;        // 索引为 5
                    enemyTemplates[5].dirX = 0;
                    enemyTemplates[5].hitPoints = 8;    // 普通血量
                    enemyTemplates[5].level = 100;
                    break;

                case 6:
                    enemyTemplates[6] = new Creature("/Sprite/s6.sprite", imageLoader.loadImage("/Sprite/s6.3pg", 0));
                    enemyTemplates[6].dirY = 2;
                    enemyTemplates[6].moveX = 1;
                    enemyTemplates[6].moveY = 6;        // 索引为 6
                    enemyTemplates[6].dirX = 0;
                    enemyTemplates[6].hitPoints = 4;    // 普通血量
                    enemyTemplates[6].level = 100;
                    break;

                case 7:
                    enemyTemplates[7] = new Creature("/Sprite/s7.sprite", imageLoader.loadImage("/Sprite/s7.3pg", 0));
                    enemyTemplates[7].dirY = 1;
                    enemyTemplates[7].moveX = 2;
                    enemyTemplates[7].moveY = 7;        // 索引为 7
                    enemyTemplates[7].dirX = 0;
                    enemyTemplates[7].level = 2000;
                    break;

                case 8:
                    enemyTemplates[8] = new Creature("/Sprite/s8.sprite", imageLoader.loadImage("/Sprite/s8.3pg", 0));
                    enemyTemplates[8].dirY = 1;
                    enemyTemplates[8].moveX = 4;
                    enemyTemplates[8].moveY = 8;        // 索引为 8
                    enemyTemplates[8].dirX = 0;
                    enemyTemplates[8].level = 50;
                    break;

                case 9:
                    enemyTemplates[9] = new Creature("/Sprite/s9.sprite", imageLoader.loadImage("/Sprite/s9.3pg", 0));
                    enemyTemplates[9].dirY = 1;
                    enemyTemplates[9].moveX = 5;
                    enemyTemplates[9].moveY = 9;        // 索引为 9
                    enemyTemplates[9].dirX = 0;
                    enemyTemplates[9].level = 3000;
                    break;

                case 10:
                    enemyTemplates[10] = new Creature("/Sprite/s10.sprite", imageLoader.loadImage("/Sprite/s10.3pg", 0));
                    enemyTemplates[10].dirY = 1;
                    enemyTemplates[10].moveX = 2;
                    enemyTemplates[10].moveY = 10;        // 索引为 10
                    enemyTemplates[10].dirX = 0;
                    enemyTemplates[10].level = 5000;
                    break;

                case 11:
                    enemyTemplates[11] = new Creature("/Sprite/s11.sprite", imageLoader.loadImage("/Sprite/s11.3pg", 0));
                    enemyTemplates[11].dirY = 1;
                    enemyTemplates[11].moveX = 2;
                    enemyTemplates[11].moveY = 11;        // 索引为 11
                    enemyTemplates[11].dirX = 0;
                    enemyTemplates[11].level = 5000;
                    break;

                case 12:
                    enemyTemplates[12] = new Creature("/Sprite/s12.sprite", imageLoader.loadImage("/Sprite/s12.3pg", 0));
                    enemyTemplates[12].dirY = 1;
                    enemyTemplates[12].moveX = 2;
                    enemyTemplates[12].moveY = 12;        // 索引为 12
                    enemyTemplates[12].dirX = 0;
                    enemyTemplates[12].level = 1000;
                    break;

                case 13:
                    enemyTemplates[13] = new Creature("/Sprite/s13.sprite", imageLoader.loadImage("/Sprite/s13.3pg", 0));
                    enemyTemplates[13].dirY = 3;
                    enemyTemplates[13].moveX = 0;
                    enemyTemplates[13].moveY = 13;        // 索引为 13
                    enemyTemplates[13].dirX = 0;
                    enemyTemplates[13].hitPoints = 2;    // 普通血量
                    enemyTemplates[13].level = 1100;
                    break;

                case 14:
                    enemyTemplates[14] = new Creature("/Sprite/s14.sprite", imageLoader.loadImage("/Sprite/s14.3pg", 0));
                    enemyTemplates[14].dirY = 3;
                    enemyTemplates[14].moveX = 1;
                    enemyTemplates[14].moveY = 14;        // 索引为 14
                    enemyTemplates[14].dirX = 0;
                    enemyTemplates[14].hitPoints = 2;    // 普通血量
                    enemyTemplates[14].level = 1100;
                    break;

                case 15:
                    enemyTemplates[15] = new Creature("/Sprite/s15.sprite", imageLoader.loadImage("/Sprite/s15.3pg", 0));
                    enemyTemplates[15].dirY = 4;
                    enemyTemplates[15].moveX = 0;
                    enemyTemplates[15].moveY = 15;        // 索引为 15
                    enemyTemplates[15].dirX = 0;
                    enemyTemplates[15].hitPoints = 2;    // 普通血量
                    enemyTemplates[15].level = 20000;
                    break;

                case 16:
                    enemyTemplates[16] = new Creature("/Sprite/s16.sprite", imageLoader.loadImage("/Sprite/s16.3pg", 0));
                    enemyTemplates[16].dirY = 3;
                    enemyTemplates[16].moveX = 2;
                    enemyTemplates[16].moveY = 16;        // 索引为 16
                    enemyTemplates[16].dirX = 0;
                    enemyTemplates[16].hitPoints = 2;    // 普通血量
                    enemyTemplates[16].level = 1500;
                    break;

                case 17:
                    enemyTemplates[17] = new Creature("/Sprite/s17.sprite", imageLoader.loadImage("/Sprite/s17.3pg", 0));
                    enemyTemplates[17].dirY = 3;
                    enemyTemplates[17].moveX = 3;
                    enemyTemplates[17].moveY = 17;        // 索引为 17
                    enemyTemplates[17].dirX = 0;
                    enemyTemplates[17].hitPoints = 2;    // 普通血量
                    enemyTemplates[17].level = 1500;
                    break;

                case 18:
                    enemyTemplates[18] = new Creature("/Sprite/s18.sprite", imageLoader.loadImage("/Sprite/s18.3pg", 0));
                    enemyTemplates[18].dirY = 4;
                    enemyTemplates[18].moveX = 1;
                    enemyTemplates[18].moveY = 18;        // 索引为 18
                    enemyTemplates[18].dirX = 0;
                    enemyTemplates[18].hitPoints = 8;    // 普通血量
                    enemyTemplates[18].level = 30000;
                    break;

                case 19:
                    enemyTemplates[19] = new Creature("/Sprite/s19.sprite", imageLoader.loadImage("/Sprite/s19.3pg", 0));
                    enemyTemplates[19].dirY = 4;
                    enemyTemplates[19].moveX = 2;
                    enemyTemplates[19].moveY = 19;        // 索引为 19
                    enemyTemplates[19].dirX = 0;
                    enemyTemplates[19].hitPoints = 2;    // 普通血量
                    enemyTemplates[19].level = 50000;
                    break;

                case 20:
                    enemyTemplates[20] = new Creature("/Sprite/s20.sprite", imageLoader.loadImage("/Sprite/s20.3pg", 0));
                    enemyTemplates[20].dirY = 4;
                    enemyTemplates[20].moveX = 3;
                    enemyTemplates[20].moveY = 20;        // 索引为 20
                    enemyTemplates[20].dirX = 0;
                    enemyTemplates[20].hitPoints = 8;    // 普通血量
                    enemyTemplates[20].level = 50000;
                    break;

                case 21:
                    enemyTemplates[21] = new Creature("/Sprite/s21.sprite", imageLoader.loadImage("/Sprite/s21.3pg", 0));
                    enemyTemplates[21].dirY = 4;
                    enemyTemplates[21].moveX = 4;
                    enemyTemplates[21].moveY = 21;        // 索引为 21
                    enemyTemplates[21].dirX = 0;
                    enemyTemplates[21].hitPoints = 2;    // 普通血量
                    enemyTemplates[21].level = 50000;
                    break;
            }
        }
    }

    /**
     * 设置当前关卡的敌人配置
     * 该方法会遍历当前地图的敌人配置数据，创建对应的 Creature 实例，
     * 并为每个敌人设置坐标、冷却时间、生命值等属性。
     */
    private void loadStage() {
        // loadStage reads levelData.spirits row by row. Every type id used there needs a template
        // already filled by loadActorSprites and a matching itemTable row, because moveY carries
        // the id. loadEdgeImages runs before the loop because the boss shadow math reads
        // edgeImages[0]. The loop starts at 1, so enemies[0] stays null and row 0 of skyCounts
        // stays all zero. For spirits columns 3 to 6, a value of -1 selects the itemTable default.
        // A combo override is scaled as value*10+10, so 0 gives 10 and 3 gives 40, while the
        // column 4 default is used unscaled.
        new StringBuffer().append("精灵数量：").append(levelData.spiritCount).toString();

        // 获取当前关卡的敌人数量
        enemyCount = levelData.spiritCount;

        // 加载敌人阴影资源
        levelData.loadEdgeImages("/Shadow/sd");

        // 每个敌人一行四列：列 0 为阴影标记，列 1、2 为阴影坐标
        levelData.skyCounts = new short[enemyCount][4];

        // 初始化敌人数组
        enemies = new Creature[enemyCount];

        // 遍历并初始化每个敌人
        for (int i = 1; i < enemies.length; i++) {
            // 根据模板复制敌人实例
            enemies[i] = new Creature(enemyTemplates[levelData.spirits[i][0]]);

            // 设置敌人的位置偏移量，并调整为底部中心对齐
            enemies[i].setOffset(
                    levelData.spirits[i][1] + (enemies[i].frameWidth(0) >> 1), // X轴居中
                    levelData.spirits[i][2] + enemies[i].frameHeight(0) // Y轴底部对齐
            );

            // 设置敌人的冷却时间，如果自定义则使用自定义值，否则使用默认值
            if (levelData.spirits[i][3] != -1)
                enemies[i].cooldown = levelData.spirits[i][3];
            else
                enemies[i].cooldown = itemTable[enemies[i].moveY][1];

            // 设置敌人的生命值，如果自定义则使用自定义值，否则使用默认值
            if (levelData.spirits[i][4] != -1)
                enemies[i].lives = levelData.spirits[i][4];
            else
                enemies[i].lives = itemTable[enemies[i].moveY][2];

            // 设置敌人的状态，如果自定义则使用自定义值，否则使用默认值
            if (levelData.spirits[i][5] != -1)
                enemies[i].stance = (byte) levelData.spirits[i][5];
            else
                enemies[i].stance = (byte) itemTable[enemies[i].moveY][3];

            // 设置敌人的连击效果，如果自定义则使用自定义值，否则使用默认值
            if (levelData.spirits[i][6] != -1)
                enemies[i].combo = levelData.spirits[i][6] * 10 + 10;
            else
                enemies[i].combo = itemTable[enemies[i].moveY][4];

            // 如果敌人是Boss类型，则记录其阴影位置
            if (enemies[i].boss) {
                // A 1 in column 0 marks a shadow to draw. Columns 1 and 2 centre the shadow image
                // on the enemy's bottom-centre anchor, shifted 10 to the left. Example: spirits x
                // 100 and y 50, a 30 by 40 first frame and a 20 by 12 shadow give setOffset (115,
                // 90), shadow x 100+15-10-10 = 95 and shadow y 50+40-6 = 84. The results are cast
                // to short, so sums outside the short range wrap around. Column 3 of the row is
                // never written here.
                levelData.skyCounts[i][0] = 1;
                // X轴偏移量计算
                // 总X轴偏移 = 层偏移 + X轴居中 - 阴影宽度一半 - 10
                levelData.skyCounts[i][1] = (short) (levelData.spirits[i][1] + (enemies[i].frameWidth(0) >> 1) - (levelData.edgeImages[0].getWidth() >> 1) - 10);
                // Y轴偏移量计算
                // 总Y轴偏移 = 层偏移 + 精灵高度 - 阴影高度一半
                levelData.skyCounts[i][2] = (short) (levelData.spirits[i][2] + enemies[i].frameHeight(0) - (levelData.edgeImages[0].getHeight() >> 1));
            } else {
                // 非Boss类型，不显示阴影
                levelData.skyCounts[i][0] = 0;
            }
        }
    }

    /**
     * 加载角色射击模板和对象池
     * 该方法会创建角色射击所需的模板和实例池。
     */
    private void loadActorShots() {
                // 加载射击
        enemyShotTemplates = new Player2[7];
        // Templates 0 to 4 each set baseY to their own index and differ only in hitWidth and
        // energy; template 5 is set up differently below. Slot 6 of the seven-entry array is not
        // filled in this method. The pool is built from copies, so all templates must exist before
        // the pool loop runs.
        enemyShotTemplates[0] = new Player2("/ActorShot/as0.sprite", imageLoader.loadImage("/ActorShot/as0.3pg", 0));
        enemyShotTemplates[0].baseY = 0;
        enemyShotTemplates[0].baseX = 0;
        enemyShotTemplates[0].flipped = false;
        enemyShotTemplates[0].hitWidth = 20;
        enemyShotTemplates[0].energy = 40;

        enemyShotTemplates[1] = new Player2("/ActorShot/as1.sprite", imageLoader.loadImage("/ActorShot/as1.3pg", 0));
        enemyShotTemplates[1].baseY = 1;
        enemyShotTemplates[1].baseX = 0;
        enemyShotTemplates[1].flipped = false;
        enemyShotTemplates[1].hitWidth = 0;
        enemyShotTemplates[1].energy = 100;

        enemyShotTemplates[2] = new Player2("/ActorShot/as2.sprite", imageLoader.loadImage("/ActorShot/as2.3pg", 0));
        enemyShotTemplates[2].baseY = 2;
        enemyShotTemplates[2].baseX = 0;
        enemyShotTemplates[2].flipped = false;
        enemyShotTemplates[2].hitWidth = 0;
        enemyShotTemplates[2].energy = 70;

        enemyShotTemplates[3] = new Player2("/ActorShot/as3.sprite", imageLoader.loadImage("/ActorShot/as3.3pg", 0));
        enemyShotTemplates[3].baseY = 3;
        enemyShotTemplates[3].baseX = 0;
        enemyShotTemplates[3].flipped = false;
        enemyShotTemplates[3].hitWidth = 25;
        enemyShotTemplates[3].energy = 50;

        enemyShotTemplates[4] = new Player2("/ActorShot/as4.sprite", imageLoader.loadImage("/ActorShot/as4.3pg", 0));
        enemyShotTemplates[4].baseY = 4;
        enemyShotTemplates[4].baseX = 0;
        enemyShotTemplates[4].flipped = false;
        enemyShotTemplates[4].hitWidth = 25;
        enemyShotTemplates[4].energy = 20;

        enemyShotTemplates[5] = new Player2("/ActorShot/as5.sprite", imageLoader.loadImage("/ActorShot/as5.3pg", 0));
        // Template 5 sets baseY to -1 and flipped to true and leaves baseX and energy as the
        // Player2 constructor gives them. It is copied only into pool slot 0.
        enemyShotTemplates[5].baseY = -1;
        enemyShotTemplates[5].flipped = true;
        enemyShotTemplates[5].hitWidth = 0;

        // 创建射击对象池，共40个实例，第一个来自模板5，其余来自模板0
        enemyShotPool = new Player2[40];
        // Slot 0 is the only pool entry built from template 5; slots 1 to 39 all start as copies
        // of template 0, so code that wants another shot type must change a slot after it picks
        // one.
        enemyShotPool[0] = new Player2(enemyShotTemplates[5]);
        for (int i = 1; i < enemyShotPool.length; i++)
            enemyShotPool[i] = new Player2(enemyShotTemplates[0]);

        // 加载 as6 射击
        enemyBomb = new Actor("/ActorShot/as6.sprite", imageLoader.loadImage("/ActorShot/as6.3pg", 0));
        // The bomb is set up once at load time: zero hitPoints, not on the ground, score 16, and
        // jump(-30) is called before any frame runs.
        enemyBomb.hitPoints = 0;
        enemyBomb.onGround = false;
        enemyBomb.score = 16;
        enemyBomb.jump(-30);
    }

    /**
     * 加载敌人射击模板和对象池
     * 该方法负责初始化敌人射击所需的各种模板和实例池。
     */
    private void loadEnemyShots() {
                // 加载敌方射击
        bossEnemyShotTemplates = new Player2[6];
        // Follows the same pattern as loadActorShots with EnemyShot assets: baseY matches the
        // template index, and energy is nonzero only for template 0 (10); templates 1 to 3 differ
        // among themselves only in hitWidth.
        bossEnemyShotTemplates[0] = new Player2("/EnemyShot/es0.sprite", imageLoader.loadImage("/EnemyShot/es0.3pg", 0));
        bossEnemyShotTemplates[0].baseY = 0;
        bossEnemyShotTemplates[0].baseX = 0;
        bossEnemyShotTemplates[0].flipped = false;
        bossEnemyShotTemplates[0].hitWidth = 6;
        bossEnemyShotTemplates[0].energy = 10;

        bossEnemyShotTemplates[1] = new Player2("/EnemyShot/es1.sprite", imageLoader.loadImage("/EnemyShot/es1.3pg", 0));
        bossEnemyShotTemplates[1].baseY = 1;
        bossEnemyShotTemplates[1].baseX = 0;
        bossEnemyShotTemplates[1].flipped = false;
        bossEnemyShotTemplates[1].hitWidth = 6;
        bossEnemyShotTemplates[1].energy = 0;

        bossEnemyShotTemplates[2] = new Player2("/EnemyShot/es2.sprite", imageLoader.loadImage("/EnemyShot/es2.3pg", 0));
        bossEnemyShotTemplates[2].baseY = 2;
        bossEnemyShotTemplates[2].baseX = 0;
        bossEnemyShotTemplates[2].flipped = false;
        bossEnemyShotTemplates[2].hitWidth = 10;
        bossEnemyShotTemplates[2].energy = 0;

        bossEnemyShotTemplates[3] = new Player2("/EnemyShot/es3.sprite", imageLoader.loadImage("/EnemyShot/es3.3pg", 0));
        bossEnemyShotTemplates[3].baseY = 3;
        bossEnemyShotTemplates[3].baseX = 0;
        bossEnemyShotTemplates[3].flipped = false;
        bossEnemyShotTemplates[3].hitWidth = 10;
        bossEnemyShotTemplates[3].energy = 0;

        // Templates 4 and 5 are copies of template 1 rather than new file loads, so template 1
        // must be built first. Template 4 changes baseY and sets hitWidth to 4. Template 5 changes
        // only baseY, since its hitWidth of 6 equals template 1's.
        bossEnemyShotTemplates[4] = new Player2(bossEnemyShotTemplates[1]);
        bossEnemyShotTemplates[4].baseY = 4;
        bossEnemyShotTemplates[4].baseX = 0;
        bossEnemyShotTemplates[4].flipped = false;
        bossEnemyShotTemplates[4].hitWidth = 4;
        bossEnemyShotTemplates[4].energy = 0;

        bossEnemyShotTemplates[5] = new Player2(bossEnemyShotTemplates[1]);
        bossEnemyShotTemplates[5].baseY = 5;
        bossEnemyShotTemplates[5].baseX = 0;
        bossEnemyShotTemplates[5].flipped = false;
        bossEnemyShotTemplates[5].hitWidth = 6;
        bossEnemyShotTemplates[5].energy = 0;

        // 创建敌人射击对象池，共20个射击实例
        bossEnemyShotPool = new Player2[20];
        // All twenty pool entries start as copies of template 0, so every slot begins as the same
        // shot type.
        for (int i = 0; i < bossEnemyShotPool.length; i++)
            bossEnemyShotPool[i] = new Player2(bossEnemyShotTemplates[0]);
    }

        /**
     * 加载特效素材和对象池
     * 该方法用于加载特效素材并创建特效实例池。
     */
    private void loadEffects() {
                // 加载特效素材
        pickupTemplates = new Pickup[6];
        // Each effect template keeps baseY equal to its index; lifetime is nonzero only for
        // template 0 (40) and template 2 (30).
        pickupTemplates[0] = new Pickup("/Effect/ef0.sprite", imageLoader.loadImage("/Effect/ef0.3pg", 0));
        pickupTemplates[0].baseY = 0;
        pickupTemplates[0].posX = 0;
        pickupTemplates[0].collected = false;
        pickupTemplates[0].lifetime = 40;

        // Template 1 is a copy of template 0 with lifetime 0, so it must be created after template
        // 0. Because of this extra template, template n for n from 2 to 5 is loaded from file
        // ef(n-1).
        pickupTemplates[1] = new Pickup(pickupTemplates[0]);
        pickupTemplates[1].baseY = 1;
        pickupTemplates[1].posX = 0;
        pickupTemplates[1].collected = false;
        pickupTemplates[1].lifetime = 0;

        pickupTemplates[2] = new Pickup("/Effect/ef1.sprite", imageLoader.loadImage("/Effect/ef1.3pg", 0));
        pickupTemplates[2].baseY = 2;
        pickupTemplates[2].posX = 0;
        pickupTemplates[2].collected = false;
        pickupTemplates[2].lifetime = 30;

        pickupTemplates[3] = new Pickup("/Effect/ef2.sprite", imageLoader.loadImage("/Effect/ef2.3pg", 0));
        pickupTemplates[3].baseY = 3;
        pickupTemplates[3].posX = 0;
        pickupTemplates[3].collected = false;
        pickupTemplates[3].lifetime = 0;

        pickupTemplates[4] = new Pickup("/Effect/ef3.sprite", imageLoader.loadImage("/Effect/ef3.3pg", 0));
        pickupTemplates[4].baseY = 4;
        pickupTemplates[4].posX = 0;
        pickupTemplates[4].collected = false;
        pickupTemplates[4].lifetime = 0;

        pickupTemplates[5] = new Pickup("/Effect/ef4.sprite", imageLoader.loadImage("/Effect/ef4.3pg", 0));
        pickupTemplates[5].baseY = 5;
        pickupTemplates[5].posX = 0;
        pickupTemplates[5].collected = false;
        pickupTemplates[5].lifetime = 0;

        // 创建特效对象池，共20个实例
        pickups = new Pickup[20];
        // Every effect pool slot starts as a copy of template 0, whichever effect is later played
        // in it.
        for (int i = 0; i < pickups.length; i++)
            pickups[i] = new Pickup(pickupTemplates[0]);
    }

    /**
     * 加载物品模板和对象池
     * 该方法负责初始化游戏中物品的各种模板，并创建可重用的 Enemy 实体池，用于游戏中物品的动态创建和管理。
     */
    private void loadItems() {
                // 加载物品
        itemSpriteData = new Enemy[2];
        // Two item templates, loaded from i0 and i1, which differ from each other only in baseY.
        itemSpriteData[0] = new Enemy("/Item/i0.sprite", imageLoader.loadImage("/Item/i0.3pg", 0));
        itemSpriteData[0].baseY = 0;
        itemSpriteData[0].baseX = 0;
        itemSpriteData[0].flipped = false;

        itemSpriteData[1] = new Enemy("/Item/i1.sprite", imageLoader.loadImage("/Item/i1.3pg", 0));
        itemSpriteData[1].baseY = 1;
        itemSpriteData[1].baseX = 0;
        itemSpriteData[1].flipped = false;

        // Five item entries, all copies of itemSpriteData[0]; itemSpriteData[1] is never copied
        // into this pool here.
        itemSprites = new Enemy[5];
        for (int i = 0; i < itemSprites.length; i++)
            itemSprites[i] = new Enemy(itemSpriteData[0]);
    }
}
