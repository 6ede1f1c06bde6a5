/*
 * Saves and loads progress held in static GameCanvas fields as record 1 of the HPGameSave record
 * store. Both methods use the same field order: a boolean, a byte, four ints, a short, one short
 * per weaponAmmo slot, a byte, then one int per highScores entry. Both arrays must therefore have
 * the same lengths at save and at load. For example, three ammo slots and five scores make
 * 1+1+16+2+6+1+20 = 47 bytes. saveGameData opens the store without creating it, while loadGameData
 * creates it with an empty record 1 when it is missing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import app.ui.DialogListener;

public class SaveManager implements  DialogListener {
	public static void saveGameData() {
		RecordStore store = null;
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		try {
			// save game state data
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			dos.writeBoolean(GameCanvas.allTasksDone);
			dos.writeByte(GameCanvas.currentLevel);
			dos.writeInt(GameCanvas.totalScore);
			dos.writeInt(GameCanvas.shotScore);
			dos.writeInt(GameCanvas.killScore);
			dos.writeInt(GameCanvas.bossScore);
			dos.writeShort(GameCanvas.heroLife);
			for (int i = 0; i < GameCanvas.weaponAmmo.length; i++) {
				dos.writeShort(GameCanvas.weaponAmmo[i]);
			}
			dos.writeByte(GameCanvas.grenadeCount);
			for (int i = 0; i < GameCanvas.highScores.length; i++) {
				dos.writeInt(GameCanvas.highScores[i]);
			}

			byte[] buffer = bos.toByteArray();
			// 关闭流
			bos.close();
			dos.close();
			dos = null;
			bos = null;
			// Opening without create means a missing store throws, which the outer catch prints,
			// and nothing is saved.
			store = RecordStore.openRecordStore("HPGameSave", false);
			try {
				// setRecord replaces record 1; a failed write is only reported, and the store is
				// still closed.
				store.setRecord(1, buffer, 0, buffer.length);
			} catch (Exception e) {
				System.out.println("saveGameData fail");
			}

			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public static void loadGameData() {
		RecordStore recordStore = null;
		boolean storeExists = false;
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;
		try {
			recordStore = RecordStore.openRecordStore("HPGameSave", false);
			storeExists = true;
		} catch (RecordStoreNotFoundException rsnfe) {
			// A missing store is created with one empty record, so record 1 exists for later
			// setRecord calls. storeExists stays false here, and on any other store error, so
			// nothing is read.
			try {
				bos = new ByteArrayOutputStream();
				dos = new DataOutputStream(bos);
				byte[] buffer = bos.toByteArray();
				// 关闭流
				bos.close();
				dos.close();
				dos = null;
				bos = null;
				recordStore = RecordStore.openRecordStore("HPGameSave", true); 
				recordStore.addRecord(buffer, 0, buffer.length);
				recordStore.closeRecordStore();
			} catch (Exception ex) {

			}

		} catch (RecordStoreException ex) {
		}

		if (storeExists) {
			try {
				byte[] buffer = null;
				// getRecord returns null for a record with no data, as after the empty record made
				// above, so the static fields keep their values.
				if ((buffer = recordStore.getRecord(1)) == null) {
					recordStore.closeRecordStore();
					return;
				}

				new StringBuffer().append("buffer.length\t").append(buffer.length).toString();
				bis = new ByteArrayInputStream(buffer);
				dis = new DataInputStream(bis);

				// Reads must follow the write order in saveGameData exactly. A short record throws
				// EOFException, which is printed, and fields read before it stay set.
				GameCanvas.allTasksDone = dis.readBoolean();
				new StringBuffer().append("开启选关：").append(GameCanvas.allTasksDone).toString();
				GameCanvas.currentLevel = dis.readByte();
				new StringBuffer().append("保存关卡：").append(GameCanvas.currentLevel).toString();

				GameCanvas.totalScore = dis.readInt();
				new StringBuffer().append("游戏最高分：").append(GameCanvas.totalScore).toString();

				GameCanvas.shotScore = dis.readInt();
				new StringBuffer().append("射击得分：").append(GameCanvas.shotScore).toString();

				GameCanvas.killScore = dis.readInt();
				new StringBuffer().append("杀敌得分：").append(GameCanvas.killScore).toString();
				GameCanvas.bossScore = dis.readInt();
				new StringBuffer().append("BOSS得分：").append(GameCanvas.bossScore).toString();

				GameCanvas.heroLife = dis.readShort();
				new StringBuffer().append("主角生命：").append(GameCanvas.heroLife).toString();

				for (int i = 0; i < GameCanvas.weaponAmmo.length; i++) {
					GameCanvas.weaponAmmo[i] = dis.readShort();
					new StringBuffer().append("保存子弹：").append(i).append("数量：").append(GameCanvas.weaponAmmo[i]).toString();
					 
				}
				GameCanvas.grenadeCount= dis.readByte();
				for (int i = 0; i < GameCanvas.highScores.length; i++) {
					GameCanvas.highScores[i] = dis.readInt();
					new StringBuffer().append("高分榜：").append(i).append("数量：").append(GameCanvas.highScores[i]).toString();
					 
				}
				 
				bis.close();
				dis.close();
				bis = null;
				dis = null;

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Closing is done apart from reading, so the store is closed even when a read fails.
			try {
				recordStore.closeRecordStore();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	SaveManager(GameCanvas screen) {
		this.screen = screen;
	}

	public SaveManager() {
	}

	private GameCanvas screen;

	public void onConfirm() {
		GameCanvas.setDialogOpen(screen, false);
	}

	public void onCancel() {
		GameCanvas.setDialogOpen(screen, false);
	}

}
