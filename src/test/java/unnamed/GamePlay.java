package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.microedition.rms.RecordStore;

/**
 * Plays unnamed.GameMIDlet in the headless host the way a player does: every move is a key press
 * on the current screen; the game's state is only read (by reflection, for GameCanvas's private
 * fields) to decide what to press and to check the outcome.
 */
final class GamePlay {
    /** -Dplay.log=true prints the hero's progress every few seconds. */
    static final boolean LOG = Boolean.getBoolean("play.log");
    /**
     * When set, the bot puts the hero's health back to full whenever it drops below 150 (written,
     * not played: it stands in for the armour a practised player finds and for retries, so a test
     * that needs a level won finishes in one attempt).
     */
    static boolean keepAlive;
    /**
     * When set, the bot also sets the health of every enemy in play to 0 (written, not played:
     * the level's waves, gates and boss then pass by the game's own rules in a couple of minutes).
     */
    static boolean killInView;
    /** The bot goes for armour once the hero's health is at or below this. */
    static int armourBelow = 350;
    static final int K0 = 48, K2 = 50, K4 = 52, K5 = 53, K6 = 54, K8 = 56, STAR = 42;

    /** A field of the canvas (static or not), or of any object given. */
    static Object get(Object o, String name) {
        try {
            for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(Modifier.isStatic(f.getModifiers()) ? null : o);
                } catch (NoSuchFieldException e) {
                    // try the superclass
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        throw new IllegalArgumentException(name);
    }

    static int num(String name) {
        return ((Number) get(game(), name)).intValue();
    }

    static int num2(Object o, String name) {
        return ((Number) get(o, name)).intValue();
    }

    static boolean flag(String name) {
        return (Boolean) get(game(), name);
    }

    static GameCanvas game() {
        return (GameCanvas) Host.current();
    }

    static int phase() {
        return num("phase");
    }

    static void press(int key) {
        Host.display().keyPressed(key);
    }

    static void release(int key) {
        Host.display().keyReleased(key);
    }

    /** Down and up within one game tick: read as a press, never as a key held down. */
    static void tap(int key) {
        press(key);
        Host.sleep(15);
        release(key);
        Host.sleep(100);
    }

    static void waitPhase(int phase, long ms) throws Exception {
        if (!Host.waitFor(ms, () -> phase() == phase)) {
            throw new AssertionError("phase " + phase() + ", wanted " + phase);
        }
    }

    static void waitFlag(String name, long ms) throws Exception {
        if (!Host.waitFor(ms, () -> flag(name))) {
            throw new AssertionError(name + " still false in phase " + phase());
        }
    }

    /** Writes the HPGameSave record from the game's fields, as the game does at a level's end. */
    static void writeSave() throws Exception {
        RecordStore store = RecordStore.openRecordStore("HPGameSave", true);
        store.addRecord(new byte[0], 0, 0); // the record the game's first start leaves
        store.closeRecordStore();
        SaveManager.saveGameData();
    }

    /** From the splash (the game started) to the main menu: any key, "否" on the connect prompt, "是" to music. */
    static void toMenu() throws Exception {
        Host.key(Host.FIRE);
        Host.waitFor(3000, () -> Host.current() instanceof GameCanvas);
        Host.waitFor(5000, () -> ((Number) get(get(game(), "state"), "state")).intValue() == 1);
        Host.key(Host.SOFT_RIGHT);
        waitPhase(1, 3000);
        Host.key(Host.SOFT_LEFT);
        waitPhase(2, 10000);
        Host.waitFor(5000, () -> num("titleStage") == 1);
        Host.key(Host.FIRE);
        waitPhase(4, 3000);
        Host.waitFor(5000, () -> num("menuStage") == 1);
    }

    /** From the main menu's "new game" through the objective, the intro and the briefing to play. */
    static void newGameToPlay() throws Exception {
        Host.key(Host.FIRE);
        waitFlag("allTextShown", 20000);
        Host.key(Host.FIRE);
        waitPhase(6, 10000);
        Host.waitFor(10000, () -> num("introStep") == 2);
        waitFlag("allTextShown", 10000);
        Host.key(Host.FIRE);
        Host.waitFor(3000, () -> num("introStep") == 3);
        waitFlag("allTextShown", 10000);
        Host.key(Host.FIRE);
        briefingToPlay();
    }

    /** Phase 7/8: skip the map marker, read the briefing (and, before level 1, the help text). */
    static void briefingToPlay() throws Exception {
        waitPhase(8, 15000);
        Host.key(Host.FIRE);
        while (phase() == 8 && !flag("briefingDone")) {
            waitFlag("allTextShown", 30000);
            Host.key(Host.FIRE);
            Host.sleep(200);
        }
        waitPhase(10, 20000);
    }

    /**
     * Plays the current level until the phase leaves 10 or the time is up: shoots the nearest
     * enemy from beside it with the weapon that suits it, rolls (double tap) out of the way of
     * shots about to land, throws grenades at vehicles and bosses, picks up armour when hurt and
     * ammunition always, and walks on towards the next gate when nothing is left in reach.
     */
    static void bot(long ms) {
        bot(ms, () -> false);
    }

    /** Walks into the nearest enemy vehicle (or soldier) until the hero dies or the time is up. */
    static void charge(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        int held = 0;
        while (System.currentTimeMillis() < end && phase() == 10) {
            Creature[] act = (Creature[]) get(game(), "actors");
            Creature hero = act[0], best = null;
            long bestD = Long.MAX_VALUE;
            for (int i = 1; i < act.length; i++) {
                Creature e = act[i];
                if (e != null && e.invincible && e.dirX > 0 && e.dirX < 9 && (e.dirY == 2 || e.dirY == 3)) {
                    long dx = e.getOffsetX() - hero.getOffsetX(), dy = e.getOffsetY() - hero.getOffsetY(), d = dx * dx + dy * dy + (e.dirY == 3 ? 0 : 1L << 40);
                    if (d < bestD) {
                        bestD = d;
                        best = e;
                    }
                }
            }
            int move = K6;
            if (best != null) {
                int dx = best.getOffsetX() - hero.getOffsetX(), dy = best.getOffsetY() - hero.getOffsetY();
                move = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? K4 : K6) : (dy < 0 ? K2 : K8);
            }
            if (move != held) {
                if (held != 0) {
                    release(held);
                }
                press(held = move);
            }
            Host.sleep(100);
        }
        release(held);
    }

    /** As bot(ms), stopping early once the condition (tested on every step) holds. */
    static void bot(long ms, Host.Condition until) {
        long end = System.currentTimeMillis() + ms;
        int held = 0;
        int lastHp = 0;
        java.util.Map<Integer, Integer> hits = new java.util.TreeMap<>();
        long lastLog = 0, lastFace = 0, lastStar = 0, lastRoll = 0, lastBomb = 0, targetSince = 0;
        int target = -1, lastX = 0, lastY = 0, stuck = 0, detour = 0;
        long detourUntil = 0;
        java.util.Map<Integer, Long> skip = new java.util.HashMap<>();
        try {
            while (System.currentTimeMillis() < end && phase() == 10 && !until.holds()) {
                GameCanvas g = game();
                if (!flag("active")) {
                    break;
                }
                Creature[] act = (Creature[]) get(g, "actors");
                Creature hero = act[0];
                if (keepAlive && hero.health < 150 && hero.dirX != 5) {
                    hero.health = 500;
                }
                for (int i = 1; killInView && i < act.length; i++) {
                    if (act[i] != null && act[i].invincible && act[i].dirX > 0 && act[i].dirX < 9 && act[i].dirY >= 2 && act[i].dirY <= 4) {
                        act[i].health = Math.min(act[i].health, 0);
                    }
                }
                int hx = hero.getOffsetX(), hy = hero.getOffsetY(), hp = hero.health;
                if (LOG && hp < lastHp) {
                    hits.merge(lastHp - hp, 1, Integer::sum);
                    StringBuilder near = new StringBuilder();
                    for (Player2 b : (Player2[]) get(g, "enemyShots")) {
                        if (b != null && b.state == 1 && Math.abs(b.getOffsetX() - hx) < 120 && Math.abs(b.getOffsetY() - hy) < 120) {
                            near.append(" shot" + b.type + "@" + (b.getOffsetX() - hx) + "," + (b.getOffsetY() - hy) + "v" + b.stepX + "," + b.stepY);
                        }
                    }
                    System.out.println("  hit " + (lastHp - hp) + " dirX " + hero.dirX + " roll " + (System.currentTimeMillis() - lastRoll) + "ms ago" + near);
                }
                lastHp = hp;
                LevelLoader map = (LevelLoader) get(g, "levelData");
                boolean across = map.mapWidth > map.mapHeight;
                long now = System.currentTimeMillis();
                // a shot about to land: roll across its path, towards the middle of the map
                Bounds view = ((LevelScene) get(g, "levelScene")).viewport;
                if (hero.dirX < 3 && now - lastRoll > 600) {
                    int roll = 0;
                    for (Player2 b : (Player2[]) get(g, "enemyShots")) {
                        if (b == null || b.state != 1) {
                            continue;
                        }
                        int rx = b.getOffsetX() - hx, ry = b.getOffsetY() - (hy - 22), vx = b.stepX, vy = b.stepY;
                        double vv = (double) vx * vx + (double) vy * vy;
                        double t = vv == 0 ? 0 : -((double) rx * vx + (double) ry * vy) / vv;
                        double cx = rx + vx * t, cy = ry + vy * t;
                        if (t >= 0 && t < 12 && Math.abs(cx) < 24 && Math.abs(cy) < 32 && Math.abs(rx) < 150 && Math.abs(ry) < 150) {
                            roll = Math.abs(vx) > Math.abs(vy) ? (hy < view.posY + view.height / 2 ? K8 : K2) : (hx < view.posX + view.width / 2 ? K6 : K4);
                        }
                    }
                    if (roll != 0) {
                        if (held != 0) {
                            release(held);
                            held = 0;
                        }
                        press(roll);
                        Host.sleep(15);
                        release(roll);
                        Host.sleep(85); // the next tick reads the second press
                        tap(roll);
                        lastRoll = System.currentTimeMillis();
                        continue;
                    }
                }
                // nearest live enemy (bosses at any distance), or a crate with a pickup in it
                int best = -1;
                long bestD = Long.MAX_VALUE;
                for (int i = 1; i < act.length; i++) {
                    Creature e = act[i];
                    if (e == null || !e.invincible || e.dirX == 0 || e.dirX >= 9) {
                        continue;
                    }
                    boolean crate = e.dirY == 1 && e.dirX == 1 && (e.moveX == 3 || e.moveX == 4);
                    if (!crate && (e.dirY < 2 || e.dirY > 4) || skip.containsKey(i) && skip.get(i) > now) {
                        continue;
                    }
                    long dx = e.getOffsetX() - hx, dy = e.getOffsetY() - hy, d = dx * dx + dy * dy;
                    if (crate && e.moveX == 3 && hp <= armourBelow - 50) {
                        d = d / 16; // hurt: the armour crates first
                    }
                    if ((d < 330L * 330 || e.dirY == 4) && d < bestD) {
                        bestD = d;
                        best = i;
                    }
                }
                if (best != target) {
                    target = best;
                    targetSince = now;
                } else if (best >= 0 && act[best].dirY != 4 && now - targetSince > 12000) {
                    skip.put(best, now + 8000);
                }
                // pickups: ammunition always, armour when hurt, unless an enemy is close
                Enemy item = null;
                long itemD = Long.MAX_VALUE;
                for (Enemy it : (Enemy[]) get(g, "itemPool")) {
                    if (it != null && it.phase == 1 && (it.type != 0 || hp <= armourBelow)) {
                        long dx = it.getOffsetX() - hx, dy = it.getOffsetY() - hy, d = dx * dx + dy * dy;
                        if (d < itemD) {
                            itemD = d;
                            item = it;
                        }
                    }
                }
                short[] ammo = (short[]) get(g, "weaponAmmo");
                int slot = num("weaponSlot"), wantSlot = 0, face = hero.getMode(), move = 0, faceKey = 0;
                // a vehicle or boss close by hurts on contact: back away from it first
                Creature near = null;
                for (int i = 1; i < act.length; i++) {
                    Creature e = act[i];
                    if (e != null && e.invincible && e.dirX > 0 && e.dirX < 9 && e.dirY >= 3 && e.dirY <= 4
                            && Math.abs(e.getOffsetX() - hx) < e.getDefaultWidth() / 2 + 50 && Math.abs(e.getOffsetY() - hy) < e.getDefaultHeight() + 40) {
                        near = e;
                    }
                }
                if (near != null) {
                    int dx = hx - near.getOffsetX(), dy = hy - (near.getOffsetY() - near.getDefaultHeight() / 2);
                    move = Math.abs(dx) * near.getDefaultHeight() > Math.abs(dy) * near.getDefaultWidth() ? (dx < 0 ? K4 : K6) : (dy < 0 ? K2 : K8);
                } else if (item != null && (bestD > 120L * 120 || item.type == 0 && hp <= 200 && bestD > 50L * 50)) {
                    int dx = item.getOffsetX() - hx, dy = item.getOffsetY() + 4 - hy;
                    move = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? K4 : K6) : (dy < 0 ? K2 : K8);
                } else if (best < 0) {
                    move = across ? K6 : K2;
                } else {
                    Creature e = act[best];
                    boolean boss = e.dirY == 4, heavy = e.dirY == 3;
                    wantSlot = (boss || heavy || ammo[3] > 60) && ammo[3] > 0 ? 3 : boss && ammo[1] > 0 ? 1 : 0;
                    int reach = wantSlot == 1 ? 79 : boss ? 130 : 110;
                    int ex = e.getOffsetX(), ey = e.getOffsetY(), side = hx < ex ? -1 : 1;
                    if (ex + side * reach < 20 || ex + side * reach > map.mapWidth - 20) {
                        side = -side;
                    }
                    // the shot leaves below the hero's anchor: 22 for slot 1, 5 for the others
                    int py = ey - e.getDefaultHeight() / 2 - (wantSlot == 1 ? 22 : 5);
                    int far = Math.abs(hx - ex);
                    boolean inRange = Math.abs(far - reach) < (wantSlot == 1 ? 18 : 30) && (hx < ex) == (side < 0);
                    if (Math.abs(hy - py) > 8) {
                        move = hy < py ? K8 : K2;
                    } else if (!inRange) {
                        move = hx < ex + side * reach ? K6 : K4;
                    } else {
                        faceKey = ex > hx ? K6 : K4;
                    }
                    if ((boss || heavy) && faceKey != 0 && hero.getMode() == (faceKey == K6 ? 6 : 4) && far > 80 && far < 144
                            && (Byte) get(GameCanvas.class, "grenadeCount") > 0 && ((Actor) get(g, "bombShot")).state == 0
                            && now - lastBomb > 600) {
                        tap(K0);
                        lastBomb = System.currentTimeMillis();
                    }
                }
                // waves come in at the closed gate ahead: keep well clear of it
                for (short[] b : map.blockers) {
                    if (b[0] == 2 && b[1] == 0) {
                        boolean upright = b[6] > b[5];
                        int gap = upright ? Math.max(b[3] - hx, hx - b[3] - b[5]) : Math.max(b[4] - hy, hy - b[4] - b[6]);
                        if (gap < 120 && (upright ? Math.abs(hy - b[4] - b[6] / 2) < b[6] / 2 + 60 : Math.abs(hx - b[3] - b[5] / 2) < b[5] / 2 + 60)) {
                            move = upright ? (hx < b[3] ? K4 : K6) : (hy < b[4] ? K2 : K8);
                        }
                    }
                }
                // just rolled out of a shot's way: do not walk straight back into it
                if (now - lastRoll < 900 && near == null) {
                    move = 0;
                }
                // walking into something: go round it on the other axis for a while
                if (move != 0 && hx == lastX && hy == lastY && ++stuck > 8) {
                    detour = move == K2 || move == K8 ? (hx < map.mapWidth / 2 ? K6 : K4) : (hy < map.mapHeight / 2 ? K8 : K2);
                    detourUntil = now + 1200;
                    stuck = 0;
                } else if (move == 0 || hx != lastX || hy != lastY) {
                    stuck = 0;
                }
                if (move != 0 && now < detourUntil) {
                    move = detour;
                }
                lastX = hx;
                lastY = hy;
                if (move != held) {
                    if (held != 0) {
                        release(held);
                    }
                    held = move;
                    if (held != 0) {
                        press(held);
                    }
                }
                if (faceKey != 0 && face != (faceKey == K6 ? 6 : 4) && now - lastFace > 500) {
                    tap(faceKey);
                    lastFace = System.currentTimeMillis();
                }
                if (hero.dirX == 0) {
                    tap(K5);
                }
                if (slot != wantSlot && now - lastStar > 250) {
                    tap(STAR);
                    lastStar = System.currentTimeMillis();
                }
                if (LOG && now - lastLog > 3000) {
                    lastLog = now;
                    System.out.println("hero " + hx + "," + hy + " hp " + hp + " target " + target
                            + (best >= 0 ? " lv " + act[best].health : "") + " gates " + ((LevelScene) get(g, "levelScene")).gatesOpened
                            + " quota " + num("waveEnemiesLeft") + " score " + num("totalScore") + " slot " + slot + " hits " + hits);
                }
                Host.sleep(60);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (held != 0) {
                release(held);
            }
        }
    }
}
