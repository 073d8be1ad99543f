/*
 * Scans the text once. Characters not in the letter table are copied unchanged, and each listed
 * letter is replaced by its base form plus an offset: 0 isolated, 1 final, 2 initial or 3 medial.
 * A lam followed by one of the four alefs becomes a single ligature character, and both input
 * characters are consumed.
 */
package ir.tallatix.persiansms;

// Shapes Arabic-script text for screens that can't: each letter becomes its isolated, final,
// initial or medial presentation form by whether its neighbours join it.
public class PersianReshaper {
  // letter, its isolated form (the others follow it), number of forms: 2 joins only the letter
  // before it, 4 joins both sides, 1 joins neither
  private static final int[][] LETTERS = {
      { 0x0621, 0xFE80, 1 }, { 0x0622, 0xFE81, 2 }, { 0x0623, 0xFE83, 2 }, { 0x0624, 0xFE85, 2 },
      { 0x0625, 0xFE87, 2 }, { 0x0626, 0xFE89, 4 }, { 0x0627, 0xFE8D, 2 }, { 0x0628, 0xFE8F, 4 },
      { 0x0629, 0xFE93, 2 }, { 0x062A, 0xFE95, 4 }, { 0x062B, 0xFE99, 4 }, { 0x062C, 0xFE9D, 4 },
      { 0x062D, 0xFEA1, 4 }, { 0x062E, 0xFEA5, 4 }, { 0x062F, 0xFEA9, 2 }, { 0x0630, 0xFEAB, 2 },
      { 0x0631, 0xFEAD, 2 }, { 0x0632, 0xFEAF, 2 }, { 0x0633, 0xFEB1, 4 }, { 0x0634, 0xFEB5, 4 },
      { 0x0635, 0xFEB9, 4 }, { 0x0636, 0xFEBD, 4 }, { 0x0637, 0xFEC1, 4 }, { 0x0638, 0xFEC5, 4 },
      { 0x0639, 0xFEC9, 4 }, { 0x063A, 0xFECD, 4 }, { 0x0641, 0xFED1, 4 }, { 0x0642, 0xFED5, 4 },
      { 0x0643, 0xFED9, 4 }, { 0x0644, 0xFEDD, 4 }, { 0x0645, 0xFEE1, 4 }, { 0x0646, 0xFEE5, 4 },
      { 0x0647, 0xFEE9, 4 }, { 0x0648, 0xFEED, 2 }, { 0x0649, 0xFEEF, 2 }, { 0x064A, 0xFEF1, 4 },
      { 0x067E, 0xFB56, 4 }, { 0x0686, 0xFB7A, 4 }, { 0x0698, 0xFB8A, 2 }, { 0x06A9, 0xFB8E, 4 },
      { 0x06AF, 0xFB92, 4 }, { 0x06CC, 0xFBFC, 4 } };

  // alef with madda, hamza above, hamza below, plain alef -> isolated lam-alef ligature
  private static final int[][] LAM_ALEF = {
      { 0x0622, 0xFEF5 }, { 0x0623, 0xFEF7 }, { 0x0625, 0xFEF9 }, { 0x0627, 0xFEFB } };

  /**
   * Linear search over the table; it gives null for spaces, digits, Latin and any other character,
   * which also stops joining across them.
   */
  private static int[] letter(char c) {
    for (int[] l : LETTERS)
      if (l[0] == c)
        return l;
    return null;
  }

  private static boolean joinsNext(char c) {
    int[] l = letter(c);
    return c == 0x0640 || (l != null && l[2] == 4);
  }

  private static boolean joinsPrevious(char c) {
    int[] l = letter(c);
    return c == 0x0640 || (l != null && l[2] > 1);
  }

  public static String reshape(String text) {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      int[] l = letter(c);
      if (l == null) {
        out.append(c);
        continue;
      }
      // Joined to the previous letter only if that letter joins forward and this one can join
      // backward; a one-form letter such as 0x0621 never does.
      boolean prev = i > 0 && joinsNext(text.charAt(i - 1)) && l[2] > 1;
      if (c == 0x0644 && i + 1 < text.length()) {
        int ligature = 0;
        for (int[] la : LAM_ALEF)
          if (la[0] == text.charAt(i + 1))
            ligature = la[1];
        if (ligature != 0) {
          // Ligatures have only isolated and final forms, so the offset is 0 or 1; in سلام the lam
          // follows seen, giving 0xFEFB + 1 = 0xFEFC.
          out.append((char) (ligature + (prev ? 1 : 0)));
          i++;
          continue;
        }
      }
      boolean next = l[2] == 4 && i + 1 < text.length() && joinsPrevious(text.charAt(i + 1));
      // Example: in سلام, seen has no previous letter and lam follows it, giving 0xFEB1 + 2. Meem
      // follows alef, which never joins forward, so it stays isolated as 0xFEE1.
      int form = prev ? (next ? 3 : 1) : (next ? 2 : 0);
      out.append((char) (l[1] + form));
    }
    return out.toString();
  }
}
