package app.ui;

/**
 * Dialog texts by index. showDialog uses 0 for the menu and places the score between 1 and 2.
 */
public interface Strings {
	String[] messages = {
		/*0*/"需要联网才能使用互动功能，是否立刻联网？",
		/*1*/"您当前的积分是",
		/*2*/"，是否上传积分和成就？",
		/*3*/"上传失败，按任意键继续！",
	};

}
