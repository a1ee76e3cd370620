/*
 * Fixed table of 48 symbol sizes, each with total and data dimensions and its error correction
 * block layout. Entries 1 to 24 are square and entries 25 to 48 are rectangular. The constructor
 * derives each entry's total codeword count from its block groups, and toString prints just the
 * version number. Nothing here picks an entry; callers index VERSIONS or scan it.
 */
package app.core;

public final class QrVersion {
   /**
    * Entries are ordered by version from 1 through 48, so version n sits at index n - 1; only
    * version 24 has two block groups.
    */
   public static final QrVersion[] VERSIONS = new QrVersion[]{new QrVersion(1, 10, 10, 8, 8, new EcBlocks(5, new EcBlock(1, 3, 5))), new QrVersion(2, 12, 12, 10, 10, new EcBlocks(7, new EcBlock(1, 5, 5))), new QrVersion(3, 14, 14, 12, 12, new EcBlocks(10, new EcBlock(1, 8, 5))), new QrVersion(4, 16, 16, 14, 14, new EcBlocks(12, new EcBlock(1, 12, 5))), new QrVersion(5, 18, 18, 16, 16, new EcBlocks(14, new EcBlock(1, 18, 5))), new QrVersion(6, 20, 20, 18, 18, new EcBlocks(18, new EcBlock(1, 22, 5))), new QrVersion(7, 22, 22, 20, 20, new EcBlocks(20, new EcBlock(1, 30, 5))), new QrVersion(8, 24, 24, 22, 22, new EcBlocks(24, new EcBlock(1, 36, 5))), new QrVersion(9, 26, 26, 24, 24, new EcBlocks(28, new EcBlock(1, 44, 5))), new QrVersion(10, 32, 32, 14, 14, new EcBlocks(36, new EcBlock(1, 62, 5))), new QrVersion(11, 36, 36, 16, 16, new EcBlocks(42, new EcBlock(1, 86, 5))), new QrVersion(12, 40, 40, 18, 18, new EcBlocks(48, new EcBlock(1, 114, 5))), new QrVersion(13, 44, 44, 20, 20, new EcBlocks(56, new EcBlock(1, 144, 5))), new QrVersion(14, 48, 48, 22, 22, new EcBlocks(68, new EcBlock(1, 174, 5))), new QrVersion(15, 52, 52, 24, 24, new EcBlocks(42, new EcBlock(2, 102, 5))), new QrVersion(16, 64, 64, 14, 14, new EcBlocks(56, new EcBlock(2, 140, 5))), new QrVersion(17, 72, 72, 16, 16, new EcBlocks(36, new EcBlock(4, 92, 5))), new QrVersion(18, 80, 80, 18, 18, new EcBlocks(48, new EcBlock(4, 114, 5))), new QrVersion(19, 88, 88, 20, 20, new EcBlocks(56, new EcBlock(4, 144, 5))), new QrVersion(20, 96, 96, 22, 22, new EcBlocks(68, new EcBlock(4, 174, 5))), new QrVersion(21, 104, 104, 24, 24, new EcBlocks(56, new EcBlock(6, 136, 5))), new QrVersion(22, 120, 120, 18, 18, new EcBlocks(68, new EcBlock(6, 175, 5))), new QrVersion(23, 132, 132, 20, 20, new EcBlocks(62, new EcBlock(8, 163, 5))), new QrVersion(24, 144, 144, 22, 22, new EcBlocks(62, new EcBlock(8, 156, 5), new EcBlock(2, 155, 5))), new QrVersion(25, 8, 18, 6, 16, new EcBlocks(7, new EcBlock(1, 5, 5))), new QrVersion(26, 8, 32, 6, 14, new EcBlocks(11, new EcBlock(1, 10, 5))), new QrVersion(27, 12, 26, 10, 24, new EcBlocks(14, new EcBlock(1, 16, 5))), new QrVersion(28, 12, 36, 10, 16, new EcBlocks(18, new EcBlock(1, 22, 5))), new QrVersion(29, 16, 36, 14, 16, new EcBlocks(24, new EcBlock(1, 32, 5))), new QrVersion(30, 16, 48, 14, 22, new EcBlocks(28, new EcBlock(1, 49, 5))), new QrVersion(31, 8, 48, 6, 22, new EcBlocks(15, new EcBlock(1, 18, 5))), new QrVersion(32, 8, 64, 6, 14, new EcBlocks(18, new EcBlock(1, 24, 5))), new QrVersion(33, 8, 80, 6, 18, new EcBlocks(22, new EcBlock(1, 32, 5))), new QrVersion(34, 8, 96, 6, 22, new EcBlocks(28, new EcBlock(1, 38, 5))), new QrVersion(35, 8, 120, 6, 18, new EcBlocks(32, new EcBlock(1, 49, 5))), new QrVersion(36, 8, 144, 6, 22, new EcBlocks(36, new EcBlock(1, 63, 5))), new QrVersion(37, 12, 64, 10, 14, new EcBlocks(27, new EcBlock(1, 43, 5))), new QrVersion(38, 12, 88, 10, 20, new EcBlocks(36, new EcBlock(1, 64, 5))), new QrVersion(39, 16, 64, 14, 14, new EcBlocks(36, new EcBlock(1, 62, 5))), new QrVersion(40, 20, 36, 18, 16, new EcBlocks(28, new EcBlock(1, 44, 5))), new QrVersion(41, 20, 44, 18, 20, new EcBlocks(34, new EcBlock(1, 56, 5))), new QrVersion(42, 20, 64, 18, 14, new EcBlocks(42, new EcBlock(1, 84, 5))), new QrVersion(43, 22, 48, 20, 22, new EcBlocks(38, new EcBlock(1, 72, 5))), new QrVersion(44, 24, 48, 22, 22, new EcBlocks(41, new EcBlock(1, 80, 5))), new QrVersion(45, 24, 64, 22, 14, new EcBlocks(46, new EcBlock(1, 108, 5))), new QrVersion(46, 26, 40, 24, 18, new EcBlocks(38, new EcBlock(1, 70, 5))), new QrVersion(47, 26, 48, 24, 22, new EcBlocks(42, new EcBlock(1, 90, 5))), new QrVersion(48, 26, 64, 24, 14, new EcBlocks(50, new EcBlock(1, 118, 5)))};
   /**
    * Total codewords of all blocks, error correction included, as summed in the constructor.
    */
   public final int dataCapacity;
   /**
    * dataHeight and dataWidth are given per entry and can be much smaller than the totals, as in
    * version 10, with 32 by 32 overall and 14 by 14 data.
    */
   public final int dataHeight;
   public final int dataWidth;
   /**
    * Shared ecCodewords count plus the list of block groups that the constructor sums over.
    */
   public final EcBlocks ecInfo;
   /**
    * totalHeight and totalWidth are the full symbol size; for entries 1 to 24 the two are equal.
    */
   public final int totalHeight;
   public final int totalWidth;
   /**
    * One-based position in VERSIONS, and also the text returned by toString.
    */
   public final int version;

   public QrVersion(int version, int totalWidth, int totalHeight, int dataWidth, int dataHeight, EcBlocks ecInfo) {
      this.version = version;
      this.totalWidth = totalWidth;
      this.totalHeight = totalHeight;
      this.dataWidth = dataWidth;
      this.dataHeight = dataHeight;
      this.ecInfo = ecInfo;
      // Sum over all block groups: each block holds its data codewords plus the error correction codewords
      int capacity = 0;
      EcBlock[] blocks = ecInfo.blocks;

      // A group with count 2, dataCodewords 10 and ecCodewords 5 adds (10 + 5) * 2 = 30; groups of
      // different sizes each add their own share.
      for(EcBlock block : blocks) {
         capacity += (block.dataCodewords + ecInfo.ecCodewords) * block.count;
      }

      this.dataCapacity = capacity;
   }

   @Override
   public final String toString() {
      // Version 12 prints as "12", with no size information.
      return String.valueOf(this.version);
   }
}
