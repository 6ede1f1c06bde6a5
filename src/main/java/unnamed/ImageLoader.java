package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
  private static int width;
  private static int height;
  private static int bitDepth; // IHDR 的位元深度

  private static int headerCrc; // IHDR 的 CRC

  private static int paletteCount; // 調色盤數量

  // 調色盤長度(位元組)
  private static int[] paletteSizes = new int[4];
  // 調色盤資料
  private static byte[][] palettes = new byte[4][];
  // PLTE 的 CRC
  private static int[] paletteCrcs = new int[4];

  /*
   * tRNS 資料：透明色索引為 0，其餘為 -1 (不透明)
   */
  private static byte[] transparency;
  // tRNS 的 CRC
  private static int transparencyCrc;

  private static int dataChunkCount; // IDAT 區塊數

  // IDAT 長度
  private static int[] dataLengths = new int[10];
  // IDAT 資料
  private static byte[][] dataChunks = new byte[10][];
  // IDAT 的 CRC
  private static int[] dataCrcs = new int[10];

  public final Image loadImage(String fileName, int index) {
    InputStream is = getClass().getResourceAsStream(fileName);
    DataInputStream input = new DataInputStream(is);
    if (is == null) {
      System.out.println("is==null");
    }

    try {
      width = input.readInt();
      height = input.readInt();
      bitDepth = input.readByte();
      headerCrc = input.readInt();

      paletteCount = input.readByte();
      // Palettes are filled from the last slot down, so the file's final palette lands in slot 0,
      // the one written out. The arrays hold at most 4.
      for (int i = paletteCount - 1; i >= 0; i--) {
        // 色數為 0 時視為 256
        paletteSizes[i] = input.readUnsignedByte() * 3;

        // A count of 0 means 256 colours, so 768 bytes; 16 colours give 48.
        if (paletteSizes[i] == 0) {
          paletteSizes[i] = 256 * 3;
        }
        palettes[i] = new byte[paletteSizes[i]];
        for (int j = 0; j < palettes[i].length; j++) {
          palettes[i][j] = input.readByte();
        }
        paletteCrcs[i] = input.readInt();
      }
      int keyIndex;

      // 330 表示沒有透明色
      if ((keyIndex = input.readInt()) != 330) {
        // One alpha byte per colour of palette slot 0. Only keyIndex gets 0 (clear); every other
        // entry gets -1, i.e. 0xFF, opaque.
        transparency = new byte[paletteSizes[0] / 3];
        for (int j = 0; j < transparency.length; j++) {
          if (j != keyIndex) {
            transparency[j] = -1;
          } else {
            transparency[j] = 0;
          }
        }
        transparencyCrc = input.readInt();
      }
      // Reads up to 10 IDAT chunks, each as length, data and CRC. It stops at the first
      // available() of 0.
      for (int i = 0; i < dataLengths.length; i++) {
        if (input.available() != 0) {
          dataLengths[dataChunkCount] = input.readInt();
          dataChunks[dataChunkCount] = new byte[dataLengths[dataChunkCount]];
          for (int j = 0; j < dataChunks[dataChunkCount].length; j++) {
            dataChunks[dataChunkCount][j] = input.readByte();
          }
          dataCrcs[dataChunkCount] = input.readInt();
          dataChunkCount++;
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        input.close();
      } catch (IOException e) {
      }
    }
    byte[] data = buildData(0);
    return Image.createImage(data, 0, data.length);
  }

  /** 將讀入的資料組成 PNG 檔 */
  private byte[] buildData(int paletteIndex) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try {
      bos.write(toBytes(0x89504E47));// PNG 簽名
      bos.write(toBytes(0x0D0A1A0A));// PNG 簽名
      // IHDR data is 13 bytes: width 4, height 4, bit depth 1, then the 4 bytes written as
      // 0x03000000.
      bos.write(toBytes(0x0D));// IHDR 長度
      bos.write(toBytes(0x49484452));// IHDR
      bos.write(toBytes(width));// 寬度
      bos.write(toBytes(height));// 高度
      bos.write(bitDepth);// 位元深度
      bos.write(toBytes(0x03000000));// 色彩類型 3(調色盤)、壓縮、過濾、交錯
      bos.write(toBytes(headerCrc));// IHDR 的 CRC
      bos.write(toBytes(paletteSizes[paletteIndex]));// PLTE 長度
      bos.write(toBytes(0x504C5445));// PLTE
      bos.write(palettes[paletteIndex]);// 調色盤
      bos.write(toBytes(paletteCrcs[paletteIndex]));// PLTE 的 CRC

      if (transparency != null) {
        // This must match transparency.length, which came from slot 0. They agree because buildData
        // is only called with 0.
        bos.write(toBytes(paletteSizes[paletteIndex] / 3));// tRNS 長度
        bos.write(toBytes(0x74524E53));// tRNS
        bos.write(transparency);// 各色透明度
        bos.write(toBytes(transparencyCrc));// tRNS 的 CRC
      }
      for (int i = 0; i < dataLengths.length; i++) {
        if (dataChunks[i] != null) {
          bos.write(toBytes(dataLengths[i]));// IDAT 長度
          bos.write(toBytes(0x49444154));// IDAT
          bos.write(dataChunks[i]);// 像素資料
          bos.write(toBytes(dataCrcs[i]));// IDAT 的 CRC
        }
      }
      bos.write(toBytes(0x00));// IEND 長度
      bos.write(toBytes(0x49454E44));// IEND
      bos.write(toBytes(0xAE426082));// IEND 的 CRC
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Clearing the static buffers lets the next load start at chunk slot 0 with no tRNS; otherwise
    // dataChunkCount keeps growing and a file without transparency reuses the previous tRNS data.
    reset();
    return bos.toByteArray();
  }

  /** 整數轉 4 位元組陣列(高位在前) */
  private static byte[] toBytes(int i) {
    // Big-endian, as PNG requires: 13 becomes 00 00 00 0D.
    byte[] result = new byte[4];
    result[0] = (byte) (i >>> 24);
    result[1] = (byte) (i >> 16);
    result[2] = (byte) (i >> 8);
    result[3] = (byte) i;
    return result;
  }

  /** 重置暫存器 */
  private static void reset() {
    dataChunkCount = 0;
    for (int i = 0; i < dataLengths.length; i++) {
      dataLengths[i] = 0;
      dataChunks[i] = null;
      dataCrcs[i] = 0;
    }
    paletteCount = 0;
    for (int i = 0; i < paletteSizes.length; i++) {
      paletteSizes[i] = 0;
      palettes[i] = null;
      paletteCrcs[i] = 0;
    }
    transparency = null;
  }

  /**
   * 圖片的透明化：與左上角像素同色者全透明，其餘半透明
   * 
   * @param img
   * @param fadeLevel 未使用
   * @return
   */
  public static final Image makeTranslucent(Image img, int fadeLevel) {
    if (img == null) {
      return null;
    }

    // 將圖片資料取出至 RGB 陣列
    int w = img.getWidth();
    int h = img.getHeight();
    int matrix[] = new int[w * h];
    img.getRGB(matrix, 0, w, 0, 0, w, h);
    // The key is the exact ARGB of the top-left pixel, alpha included, so the image must be at
    // least 1x1.
    int rgb = matrix[0];
    for (int i = 0; i < matrix.length; i++) {
      if (matrix[i] != rgb) {
        // Alpha is capped at 0x4C, so an opaque pixel ends at 76 of 255.
        matrix[i] = matrix[i] & 0x4cffffff; // 半透明
      } else {
        matrix[i] = matrix[i] & 0x00ffffff;
      }
    }
    return Image.createRGBImage(matrix, w, h, true);
  }

  // 灰度模式
  public static final Image toGrayscale(Image srcImg) {
    if (srcImg == null) {
      return null;
    }

    // Extract RGB values from source image
    int w = srcImg.getWidth();
    int h = srcImg.getHeight();
    int[] matrix = new int[w * h];
    srcImg.getRGB(matrix, 0, w, 0, 0, w, h);

    // Convert to grayscale
    int alpha = 0, red = 0, green = 0, blue = 0, avgColor = 0;
    for (int i = 0; i < matrix.length; i++) {
      alpha = matrix[i] >>> 24;
      red = matrix[i] >> 16 & 0xFF;
      green = matrix[i] >> 8 & 0xFF;
      blue = matrix[i] & 0xFF;
      // The weights sum to 256, so >> 8 averages them and +128 rounds. Pure red gives 77; white
      // stays 255.
      avgColor = (red * 77 + green * 151 + blue * 28 + 128) >> 8;
      matrix[i] = (alpha << 24) | (avgColor << 16) | (avgColor << 8) | avgColor;
    }

    // Create a new image, keeping alpha
    return Image.createRGBImage(matrix, w, h, true);
  }
}
