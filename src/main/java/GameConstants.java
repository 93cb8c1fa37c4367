/**
 * Holds the game's fixed lookup tables as interface fields, which Java makes public, static and
 * final, so any class reads them by name or by implementing the interface. Short tables are
 * written inline, and longer ones come from builder methods in the nested Tables class, called as
 * the interface is initialised, in field order. Only the references are final: the arrays stay
 * writable and are shared by every reader. animCodes, animIds, frameMap and groups each hold five
 * groups of 8, 11, 9, 8 and 11 entries that line up by position.
 */
public interface GameConstants {

    /**
     * Built by buildPalette; index 5 is never written, so it keeps the int default 0.
     */
    int[] palette = Tables.buildPalette();
    /**
     * Four rows of exactly three values; in each row the last value is the largest.
     */
    int[][] regionBounds = Tables.buildRegionBounds();
    /**
     * Three rows of two, given inline rather than through a builder.
     */
    int[][] pairSizes = {
        {60, 97},
        {130, 70},
        {155, 90}
    };
    /**
     * Four signed pairs; the third row is {0, 0}.
     */
    int[][] offsets = {
        {-30, 30},
        {-20, 25},
        {0, 0},
        {5, -20}
    };
    /**
     * Five rows of three; the first column rises from 712 to 904, and only the first row ends in 3
     * rather than 2.
     */
    int[][] boxTable = Tables.buildBoxTable();
    /**
     * Twelve rows of five. Successive rows alternately share their first or their second value,
     * and row 11 shares its second value, 130, with row 0, so the first two columns form a closed
     * chain of axis-aligned steps. The fifth value tracks the third: 4 goes with 43, 5 with 42, 6
     * with 29 and 7 with 26.
     */
    int[][] hitboxes = Tables.buildHitboxes();
    /**
     * Nine rows in the same layout, whose first two columns also close back on row 0 at 147; here
     * a third value of 7 pairs with a fifth of 18, and 5 with 38.
     */
    int[][] hitboxesAlt = Tables.buildHitboxesAlt();
    /**
     * Six entries each, the same length as deltasA and deltasB; frameIndicesB repeats 12 over its
     * middle four positions.
     */
    int[] frameIndicesA = {5, 6, 7, 8, 9, 10};
    int[] frameIndicesB = {11, 12, 12, 12, 12, 13};
    int[] deltasA = Tables.buildDeltasA();
    int[] deltasB = Tables.buildDeltasB();
    /**
     * Five ids, the same count as deltasC, starting and ending on 34.
     */
    int[] tileIds = {34, 35, 35, 36, 34};
    int[] deltasC = Tables.buildDeltasC();
    int[][] pointPairs = Tables.buildPointPairs();
    /**
     * Rows 0 to 3 step 8 along +x, -y, -x and +y; rows 4 to 7 keep those directions with steps of
     * 2 or 4 and swap the last two values of row i-4, so row 0 ends 12, 11 and row 4 ends 11, 12.
     */
    int[][] edgeOffsets = Tables.buildEdgeOffsets();
    /**
     * In every row either values 0 and 2 or values 1 and 3 match; row 0 holds 23 fixed while the
     * other pair runs 4 to 18.
     */
    int[][] lineSegments = Tables.buildLineSegments();
    /**
     * Five rows of three whose last two columns equal those of hands row for row, while the first
     * column is always 51 above hands', 66 against 15 in row 0.
     */
    int[][] bodyParts = Tables.buildBodyParts();
    /**
     * Nine pairs, all positive apart from the -5 in the last row.
     */
    int[][] velocities = {
        {13, 12},
        {13, 3},
        {11, 8},
        {6, 4},
        {11, 12},
        {10, 8},
        {6, 6},
        {1, 12},
        {6, -5}
    };
    /**
     * Five rising values spaced 23 to 25 apart.
     */
    int[] rowYs = {55, 79, 104, 127, 151};
    int[][] hands = Tables.buildHands();
    /**
     * Nine rows of three; consecutive rows share their first or second value, and the third value
     * is always 0, 180 or 270.
     */
    int[][] strokes = Tables.buildStrokes();
    int[][][] frameMap = Tables.buildFrameMap();
    /**
     * Each entry is a one-value array; groups 1 and 4 hold the only negatives, -1, -32 and -8.
     */
    int[][][] animCodes = {
        {
            {16},
            {16},
            {0},
            {16},
            {20},
            {6},
            {60},
            {45},
        },
        {
            {82},
            {11},
            {15},
            {12},
            {18},
            {62},
            {-1},
            {53},
            {21},
            {52},
            {0},
        },
        {
            {11},
            {47},
            {5},
            {6},
            {55},
            {0},
            {39},
            {24},
            {1},
        },
        {
            {52},
            {63},
            {0},
            {1},
            {0},
            {0},
            {36},
            {1},
        },
        {
            {18},
            {78},
            {58},
            {-32},
            {-8},
            {71},
            {18},
            {25},
            {55},
            {8},
            {8},
        }
    };
    /**
     * Every id in group g is 0x1000 + 0x400*g plus a small low part, as 0x1C05 in group 3; in
     * group 0 that low part less 4 equals the matching frameMap entry, so 0x1008 pairs with 4.
     */
    int[][][] animIds = {
        {
            {0x1006},
            {0x1006},
            {0x1007},
            {0x1006},
            {0x1005},
            {0x1008},
            {0x1009},
            {0x1005}
        },
        {
            {0x1407},
            {0x1406},
            {0x1405},
            {0x1404},
            {0x1406},
            {0x1406},
            {0x1406},
            {0x1404},
            {0x1404},
            {0x1407},
            {0x1405}
        },
        {
            {0x1803},
            {0x1804},
            {0x1805},
            {0x1803},
            {0x1805},
            {0x1803},
            {0x1805},
            {0x1804},
            {0x1803}
        },
        {
            {0x1C04},
            {0x1C05},
            {0x1C03},
            {0x1C03},
            {0x1C03},
            {0x1C04},
            {0x1C04},
            {0x1C03}
        },
        {
            {0x2003},
            {0x2005},
            {0x2003},
            {0x2003},
            {0x2003},
            {0x2003},
            {0x2003},
            {0x2005},
            {0x2005},
            {0x2004},
            {0x2004}
        }
    };
    int[][] groups = Tables.buildGroups();
    int[] flags = Tables.buildFlags();

    // builds the tables above: Java 7 interfaces hold no static methods
    final class Tables {

        static int[] buildPalette() {
            int[] colors = new int[24];
            colors[0] = 0xFF0000;
            colors[1] = 0xFFFFFF;
            colors[2] = 0x00FF00;
            colors[3] = 0xCAFFFF;
            colors[4] = 0x00DAFF;
            colors[6] = 0x6666FF;
            colors[7] = 0x0000FF;
            colors[8] = 0xD69745;
            colors[9] = 0x297B9C;
            colors[10] = 0xC57B9C;
            colors[11] = 0x665724;
            colors[12] = 0x909A57;
            colors[13] = 0x7E9BB3;
            colors[14] = 0x9EB3C5;
            colors[15] = 0x006599;
            colors[16] = 0x666666;
            colors[17] = 0xFFFF00;
            colors[18] = 0x66CCFF;
            colors[19] = 0xA4E1FF;
            colors[20] = 0xB9BCA4;
            colors[21] = 0x7D887D;
            colors[22] = 0x656F65;
            colors[23] = 0xDBE2DB;
            return colors;
        }

        static int[][] buildRegionBounds() {
            return new int[][]{
                {61, 44, 128},
                {62, 8, 128},
                {74, 56, 136},
                {66, 70, 148}
            };
        }

        static int[][] buildBoxTable() {
            return new int[][]{
                {712, 192, 3},
                {784, 168, 2},
                {816, 168, 2},
                {896, 160, 2},
                {904, 224, 2}
            };
        }

        /**
         * The outer array starts with twelve null slots and each gets its own new row, so no two
         * rows share storage.
         */
        static int[][] buildHitboxes() {
            int[][] result = new int[12][];
            result[0] = new int[]{55, 130, 4, 0, 43};
            result[1] = new int[]{55, 190, 6, 1, 29};
            result[2] = new int[]{104, 190, 6, 2, 29};
            result[3] = new int[]{104, 215, 4, 3, 43};
            result[4] = new int[]{41, 215, 5, 4, 42};
            result[5] = new int[]{41, 177, 7, 5, 26};
            result[6] = new int[]{129, 177, 6, 2, 29};
            result[7] = new int[]{129, 217, 6, 1, 29};
            result[8] = new int[]{188, 217, 7, 6, 26};
            result[9] = new int[]{188, 208, 5, 7, 42};
            result[10] = new int[]{70, 208, 5, 4, 42};
            result[11] = new int[]{70, 130, 5, 7, 42};
            return result;
        }

        static int[][] buildHitboxesAlt() {
            int[][] result = new int[9][];
            result[0] = new int[]{139, 147, 0, 8, 36};
            result[1] = new int[]{117, 147, 4, 0, 39};
            result[2] = new int[]{117, 218, 4, 3, 39};
            result[3] = new int[]{60, 218, 5, 4, 38};
            result[4] = new int[]{60, 168, 7, 5, 18};
            result[5] = new int[]{128, 168, 7, 6, 18};
            result[6] = new int[]{128, 158, 7, 5, 18};
            result[7] = new int[]{190, 158, 7, 6, 18};
            result[8] = new int[]{190, 147, 5, 7, 38};
            return result;
        }

        /**
         * Begins with 0, as do deltasB and deltasC; deltasA and deltasB also agree at positions 3
         * and 4, with -5 and 7.
         */
        static int[] buildDeltasA() {
            int[] deltas = new int[6];
            deltas[0] = 0;
            deltas[1] = 5;
            deltas[2] = -1;
            deltas[3] = -5;
            deltas[4] = 7;
            deltas[5] = -2;
            return deltas;
        }

        static int[] buildDeltasB() {
            int[] deltas = new int[6];
            deltas[0] = 0;
            deltas[1] = -26;
            deltas[2] = -11;
            deltas[3] = -5;
            deltas[4] = 7;
            deltas[5] = 35;
            return deltas;
        }

        static int[] buildDeltasC() {
            int[] deltas = new int[5];
            deltas[0] = 0;
            deltas[1] = 4;
            deltas[2] = 14;
            deltas[3] = 10;
            deltas[4] = -12;
            return deltas;
        }

        static int[][] buildPointPairs() {
            return new int[][]{
                {10, 8},
                {34, 33},
                {35, 15},
                {13, 11}
            };
        }

        static int[][] buildEdgeOffsets() {
            int[][] result = new int[8][];
            result[0] = new int[]{8, 0, 12, 11};
            result[1] = new int[]{0, -8, 9, 8};
            result[2] = new int[]{-8, 0, 32, 33};
            result[3] = new int[]{0, 8, 14, 15};
            result[4] = new int[]{2, 0, 11, 12};
            result[5] = new int[]{0, -4, 8, 9};
            result[6] = new int[]{-4, 0, 33, 32};
            result[7] = new int[]{0, 2, 15, 14};
            return result;
        }

        static int[][] buildLineSegments() {
            int[][] result = new int[4][];
            result[0] = new int[]{23, 4, 23, 18};
            result[1] = new int[]{4, 0, 18, 0};
            result[2] = new int[]{0, 4, 0, 18};
            result[3] = new int[]{4, 26, 18, 26};
            return result;
        }

        /**
         * Built apart from buildHands, so writing to one table's rows leaves the other's
         * unchanged.
         */
        static int[][] buildBodyParts() {
            int[][] joints = new int[5][];
            joints[0] = new int[]{66, 0, 0};
            joints[1] = new int[]{67, -18, 1};
            joints[2] = new int[]{66, 9, -1};
            joints[3] = new int[]{68, 18, -15};
            joints[4] = new int[]{66, -18, 15};
            return joints;
        }

        static int[][] buildHands() {
            int[][] hands = new int[5][];
            hands[0] = new int[]{15, 0, 0};
            hands[1] = new int[]{16, -18, 1};
            hands[2] = new int[]{15, 9, -1};
            hands[3] = new int[]{17, 18, -15};
            hands[4] = new int[]{15, -18, 15};
            return hands;
        }

        static int[][] buildStrokes() {
            int[][] strokes = new int[9][];
            strokes[0] = new int[]{184, 117, 180};
            strokes[1] = new int[]{176, 117, 270};
            strokes[2] = new int[]{176, 137, 180};
            strokes[3] = new int[]{120, 137, 270};
            strokes[4] = new int[]{120, 157, 0};
            strokes[5] = new int[]{148, 157, 270};
            strokes[6] = new int[]{148, 169, 270};
            strokes[7] = new int[]{148, 210, 180};
            strokes[8] = new int[]{76, 210, 180};
            return strokes;
        }

        /**
         * Group g holds only values from 10g+1 to 10g+5, e.g. group 2 spans 21 to 23; within each
         * group, larger values sit where animIds has larger low parts, and equal low parts give
         * equal values.
         */
        static int[][][] buildFrameMap() {
            return new int[][][]{
                {{2}, {2}, {3}, {2}, {1}, {4}, {5}, {1}},
                {{14}, {13}, {12}, {11}, {13}, {13}, {13}, {11}, {11}, {14}, {12}},
                {{21}, {22}, {23}, {21}, {23}, {21}, {23}, {22}, {21}},
                {{32}, {33}, {31}, {31}, {31}, {32}, {32}, {31}},
                {{41}, {43}, {41}, {41}, {41}, {41}, {41}, {43}, {43}, {42}, {42}}
            };
        }

        /**
         * Splits the numbers 0 to 46 into five groups of 8, 11, 9, 8 and 11, with each number
         * appearing exactly once.
         */
        static int[][] buildGroups() {
            int[][] groups = new int[5][];
            groups[0] = new int[]{1, 2, 38, 39, 41, 4, 46, 40};
            groups[1] = new int[]{30, 0, 18, 26, 27, 8, 29, 20, 17, 31, 16};
            groups[2] = new int[]{23, 34, 32, 13, 28, 9, 11, 33, 10};
            groups[3] = new int[]{5, 6, 3, 24, 14, 7, 37, 35};
            groups[4] = new int[]{21, 36, 42, 15, 12, 19, 22, 45, 25, 44, 43};
            return groups;
        }

        /**
         * Writes every one of the 46 slots, zeros included, with -1, 0 or one of 1, 2, 5, 7, 15
         * and 19.
         */
        static int[] buildFlags() {
            int[] flags = new int[46];
            flags[0] = -1;
            flags[1] = -1;
            flags[2] = -1;
            flags[3] = 0;
            flags[4] = 0;
            flags[5] = -1;
            flags[6] = -1;
            flags[7] = -1;
            flags[8] = 0;
            flags[9] = 1;
            flags[10] = -1;
            flags[11] = -1;
            flags[12] = 5;
            flags[13] = 0;
            flags[14] = -1;
            flags[15] = -1;
            flags[16] = 0;
            flags[17] = -1;
            flags[18] = -1;
            flags[19] = -1;
            flags[20] = 5;
            flags[21] = 0;
            flags[22] = -1;
            flags[23] = -1;
            flags[24] = -1;
            flags[25] = 0;
            flags[26] = 2;
            flags[27] = -1;
            flags[28] = 2;
            flags[29] = -1;
            flags[30] = 0;
            flags[31] = 0;
            flags[32] = -1;
            flags[33] = 0;
            flags[34] = -1;
            flags[35] = 0;
            flags[36] = -1;
            flags[37] = 0;
            flags[38] = 0;
            flags[39] = -1;
            flags[40] = 7;
            flags[41] = -1;
            flags[42] = -1;
            flags[43] = -1;
            flags[44] = 15;
            flags[45] = 19;
            return flags;
        }
    }
}
