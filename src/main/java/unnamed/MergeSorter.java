/*
 * Stable recursive merge sort over Object arrays, plus dialog callbacks that close the dialog and
 * return to front-end screen 0.
 */
package unnamed;

import app.core.ElementComparator;
import app.ui.DialogListener;

public class MergeSorter implements DialogListener{
	/**
	 * Sorts the half-open range start to end. tempArray must hold at least end - start items,
	 * because merging writes it from index 0.
	 */
	public static void sort(Object[] array, int start, int end, ElementComparator comparator, Object[] tempArray) {
		int size = end - start;
		if (size <= 1) {
			return;
		}

		int mid = start + (size / 2);
		sort(array, start, mid, comparator, tempArray);
		sort(array, mid, end, comparator, tempArray);

		// Halves already in order are left as they are. The <= in the merge takes equal items from
		// the left half first.
		if (comparator.compare(array[mid - 1], array[mid]) <= 0) {
			return;
		}

		int i = start;
		int j = mid;
		int k = 0;

		while (i < mid && j < end) {
			tempArray[k++] = (comparator.compare(array[i], array[j]) <= 0) ? array[i++] : array[j++];
		}

		System.arraycopy(array, i, tempArray, k, mid - i);
		System.arraycopy(array, j, tempArray, k, end - j);
		System.arraycopy(tempArray, 0, array, start, size);
	}
	
	 
	MergeSorter(GameCanvas screen) {
		this.screen = screen;
	}

	private MergeSorter() {
	}

	private GameCanvas screen;

	public void onConfirm() {
		GameCanvas.setDialogOpen(screen, false);
		GameCanvas.setFrontEndScreen((byte) 0);
	}

	public void onCancel() {
		GameCanvas.setDialogOpen(screen, false);
		System.out.println("进入游戏OO");
		GameCanvas.getState(screen).attach();
		 
		GameCanvas.setFrontEndScreen((byte) 0);
	}

}
