package ss.util;

public class StringUtil
{
    /**
     * Breaks each line of s between words so that no line is longer than width, unless one word
     * alone is.
     */
    public static String wrap(String s, int width)
    {
        StringBuilder out = new StringBuilder();
        for (String line : s.split("\n", -1)) {
            int col = 0;
            for (String word : line.split(" ")) {
                if (col > 0 && col + 1 + word.length() > width) {
                    out.append('\n');
                    col = 0;
                } else if (col > 0) {
                    out.append(' ');
                    col++;
                }
                out.append(word);
                col += word.length();
            }
            out.append('\n');
        }
        return out.substring(0, out.length() - 1);
    }
}
