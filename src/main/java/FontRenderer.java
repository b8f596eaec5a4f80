/*
 * Draws text from bitmap font sheets laid out as grids ten cells wide. For each character,
 * charIndex picks a cell, the graphics clip is narrowed to that cell, and the whole sheet is drawn
 * offset so only that glyph shows. The pen then advances by the proportional width from charWidth,
 * which can be smaller than the cell. Font type 1 is small, 2 is medium, 3 and 4 are large from
 * two different sheets, and 5 is small with a medium letter at each word start. All drawing goes
 * to GameCanvas.graphics, whose clip is reset to the full 240x320 screen afterwards.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer {
    public static Image smallFont;

    public static Image mediumFont;

    public static Image largeFont;

    public static Image largeFont2;

    public static int smallCharWidth;

    public static int smallCharHeight;

    public static int mediumCharWidth;

    public static int mediumCharHeight;

    public static int largeCharWidth;

    public static int largeCharHeight;

    static {
        // Cell sizes of each sheet, used both as the clip size and as the row and column stride;
        // if an image fails to load, the exception is swallowed and that font stays null.
        smallCharWidth = 9;
        smallCharHeight = 9;
        mediumCharWidth = 14;
        mediumCharHeight = 12;
        largeCharWidth = 24;
        largeCharHeight = 23;
        try {
            smallFont = Image.createImage("/SmallChars.i");
            mediumFont = Image.createImage("/MediumChars.i");
            largeFont = Image.createImage("/LargeChars.i");
            largeFont2 = Image.createImage("/LargeChars2.i");
        } catch (Exception e) {
        }
    }

    /**
     * Sums advance widths: "Hi" in type 1 is 7 + 3 = 10. Unknown types give 0.
     */
    public static int measureWidth(String text, int type) {
        int width = 0;
        for (int i = 0; i < text.length(); i++)
            width += charWidth(text.charAt(i), type);

        return width;
    }

    public static void drawString(String text, int posX, int posY, int fontType,
            int align) {
        // The clip rectangle is the whole 240x320 screen.
        drawStringClipped(text, posX, posY, fontType, align, 0, 0, 240, 320);
    }

    public static void drawStringClipped(String text, int posX,
            int posY, int fontType, int align, int clipLeft, int clipTop, int clipW, int clipH) {
        // Only align 2 moves one pixel left; other right-align values skip this shift.
        if (align == 2) --posX;

        int width = 0;
        for (int i = 0; i < text.length(); i++)
            width += charWidth(text.charAt(i), fontType);

        // 0 = left, 1 = centered, otherwise right aligned
        if (align == 1) posX -= width / 2;
        else if (align != 0) posX -= width;
        // Start after alignment: a 10-pixel string at x=100 starts at 95 when centered, and at 89
        // when right-aligned with align 2.
        for (int index = 0; index < text.length(); index++) {
            int charIndex = charIndex(text.charAt(index));
            int charWidth = charWidth(text.charAt(index), fontType);
            // Row in the sheet, with charIndex - line * 10 as the column: 'L' has index 11, so row
            // 1, column 1, and the small sheet is drawn at posX - 9, posY - 9 to put that cell at
            // the pen.
            int line = charIndex / 10;
            // Clip origin is clamped to the caller's rectangle for glyphs that start left of it or
            // above it.
            int clipX = posX < clipLeft ? clipLeft : posX;
            int clipY = posY < clipTop ? clipTop : posY;
            if (fontType == 1) {
                // Visible cell width: if the cell overruns the right edge, the room left, capped
                // at clipW; if it starts before clipLeft, the part right of clipLeft; otherwise
                // the full cell. With a 0..240 clip and posX 236, 4 pixels show.
                int clipWidth = posX + smallCharWidth > clipLeft + clipW ? clipLeft + clipW - posX > clipW ? clipW
                        : clipLeft + clipW - posX
                        : posX < clipLeft ? posX + smallCharWidth - clipLeft : smallCharWidth;
                int clipHeight = posY + smallCharHeight > clipTop + clipH ? clipTop + clipH - posY > clipH ? clipH
                        : clipTop + clipH - posY
                        : posY < clipTop ? posY + smallCharHeight - clipTop : smallCharHeight;
                GameCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                GameCanvas.graphics.drawImage(smallFont, posX - (charIndex - line * 10) * smallCharWidth, posY - line
                        * smallCharHeight, Graphics.TOP | Graphics.LEFT);
            } else if (fontType == 5) if (index != 0 && !isSpace(text.charAt(index - 1))) {
                GameCanvas.graphics.setClip(posX, posY, smallCharWidth, smallCharHeight);
                GameCanvas.graphics.drawImage(smallFont, posX - (charIndex - line * 10) * smallCharWidth, posY - line
                        * smallCharHeight, Graphics.TOP | Graphics.LEFT);
            } else {
                // First letter of each word uses the medium font
                GameCanvas.graphics.setClip(posX - (mediumCharWidth - smallCharWidth), posY - (mediumCharHeight - smallCharHeight),
                        mediumCharWidth, mediumCharHeight);
                // The medium cell is shifted 5 left and 3 up, the size difference, so its
                // bottom-right corner meets the small cell's, while the advance still uses small
                // widths.
                GameCanvas.graphics.drawImage(mediumFont, posX - (mediumCharWidth - smallCharWidth) - (charIndex - line * 10)
                        * mediumCharWidth, posY - (mediumCharHeight - smallCharHeight) - line * mediumCharHeight,
                        Graphics.TOP | Graphics.LEFT);
            }
            else if (fontType == 2) {
                int clipWidth = posX + mediumCharWidth > clipLeft + clipW ? clipLeft + clipW - posX > clipW ? clipW
                        : clipLeft + clipW - posX
                        : posX < clipLeft ? posX + mediumCharWidth - clipLeft
                                : mediumCharWidth;
                int clipHeight = posY + mediumCharHeight > clipTop + clipH ? clipTop + clipH - posY > clipH ? clipH
                        : clipTop + clipH - posY
                        : posY < clipTop ? posY + mediumCharHeight - clipTop
                                : mediumCharHeight;
                GameCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                GameCanvas.graphics.drawImage(mediumFont, posX - (charIndex - line * 10) * mediumCharWidth, posY - line
                        * mediumCharHeight, Graphics.TOP | Graphics.LEFT);
            } else {
                // Reached for type 3, type 4 and any other type; only type 4 selects the second
                // large sheet.
                int clipWidth = posX + largeCharWidth > clipLeft + clipW ? clipLeft + clipW - posX > clipW ? clipW
                        : clipLeft + clipW - posX
                        : posX < clipLeft ? posX + largeCharWidth - clipLeft
                                : largeCharWidth;
                int clipHeight = posY + largeCharHeight > clipTop + clipH ? clipTop + clipH - posY > clipH ? clipH
                        : clipTop + clipH - posY
                        : posY < clipTop ? posY + largeCharHeight - clipTop
                                : largeCharHeight;
                GameCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                GameCanvas.graphics.drawImage(fontType == 4 ? largeFont2 : largeFont, posX - (charIndex - line * 10) * largeCharWidth, posY
                        - line * largeCharHeight, Graphics.TOP | Graphics.LEFT);
            }
            // Advances by the proportional width, not the cell width, so neighbouring glyph cells
            // may overlap.
            posX += charWidth;
        }

        // Resets the clip to the full screen rather than to any clip the caller had set.
        GameCanvas.graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Only the plain space counts as a word break for type 5.
     */
    private static boolean isSpace(char c) {
        if (c == ' ') {
            return true;
        }
        
        return false;
    }

    /**
     * Advance widths per font: letters ignore case, types 1 and 5 share one table, unmatched
     * characters get 7, 10 or 8, and an unknown type gives 0.
     */
    private static int charWidth(char c, int type) {
        if (type == 1 || type == 5) {
            if (c == '@')
                return 9;
            if (c == 'Q' || c == 'q')
                return 8;
            if (c == '[' || c == ']' || c == '/' || c == ' ')
                return 4;
            if (c == 'I' || c == 'i' || c == '1' || c == ':' || c == '.' || c == '\''
                    || c == '!' || c == ',')
                return 3;
            else
                return 7;
        } else if (type == 2) {
            if (c == 'W' || c == 'w')
                return 14;
            if (c == 'Q' || c == 'q')
                return 13;
            if (c == 'K' || c == 'k' || c == 'M' || c == 'm' || c == 'V' || c == 'v')
                return 12;
            if (c == 'A' || c == 'a' || c == 'G' || c == 'g' || c == 'H' || c == 'h' || c == 'O'
                    || c == 'o' || c == 'R' || c == 'r' || c == 'X' || c == 'x' || c == 'Z'
                    || c == 'z' || c == '&')
                return 11;
            if (c == 'J' || c == 'j' || c == 'P' || c == 'p' || c == '2' || c == '4' || c == '5'
                    || c == '6' || c == '7' || c == '8' || c == '9' || c == '0' || c == '?')
                return 9;
            if (c == '1')
                return 8;
            if (c == '*')
                return 7;
            if (c == 'I' || c == 'i' || c == '-')
                return 6;
            if (c == '[' || c == ']' || c == ' ')
                return 5;
            if (c == ':' || c == '.' || c == '\'' || c == '!' || c == ',')
                return 4;
            else
                return 10;
        } else if (type == 3 || type == 4) {
            if (c == 'M' || c == 'm')
                return 24;
            if (c == 'R' || c == 'r')
                return 23;
            if (c == 'W' || c == 'w')
                return 22;
            if (c == 'K' || c == 'k' || c == '#')
                return 21;
            if (c == 'Q' || c == 'q')
                return 20;
            if (c == 'P' || c == 'p')
                return 18;
            if (c == 'B' || c == 'b' || c == 'D' || c == 'd' || c == 'N' || c == 'n' || c == 'O'
                    || c == 'o' || c == 'T' || c == 't')
                return 17;
            if (c == 'C' || c == 'c' || c == 'G' || c == 'g' || c == 'H' || c == 'h' || c == 'Z'
                    || c == 'z')
                return 16;
            if (c == 'A' || c == 'a')
                return 15;
            if (c == 'E' || c == 'e' || c == 'F' || c == 'f' || c == 'X' || c == 'x')
                return 14;
            if (c == 'J' || c == 'j' || c == 'L' || c == 'l' || c == '@')
                return 13;
            if (c == 'S' || c == 's' || c == 'U' || c == 'u' || c == 'V' || c == 'v' || c == 'Y'
                    || c == 'y' || c == '/')
                return 12;
            if (c == '[' || c == ']' || c == '&' || c == '*')
                return 11;
            if (c == '2' || c == '4' || c == '7' || c == '9')
                return 10;
            if (c == '0' || c == '?')
                return 9;
            if (c == '-' || c == '\'')
                return 7;
            if (c == '!' || c == ',' || c == ' ')
                return 6;
            if (c == ':' || c == '.')
                return 5;
            else
                return 8;
        } else {
            return 0;
        }
    }

    /**
     * Sheet cell of a character: letters 0-25 ignoring case, '1'-'9' 26-34, '0' 35, the listed
     * punctuation 36-48 with both quote marks on 43, '#' 49, and everything else, the space
     * included, 50. '5' maps to 30, which is row 3, column 0.
     */
    private static int charIndex(char c) {
        if (c >= 'A' && c <= 'Z')
            return c - 'A';
        if (c >= 'a' && c <= 'z')
            return c - 'a';
        if (c >= '1' && c <= '9')
            return c - '1' + 26;
        if (c == '0')
            return 35;
        if (c == ':')
            return 36;
        if (c == '-')
            return 37;
        if (c == '[')
            return 38;
        if (c == ']')
            return 39;
        if (c == '.')
            return 40;
        if (c == '/')
            return 41;
        if (c == '+')
            return 42;
        if (c == '"' || c == '\'')
            return 43;
        if (c == '@')
            return 44;
        if (c == '!')
            return 45;
        if (c == ',')
            return 46;
        if (c == '?')
            return 47;
        if (c == '*')
            return 48;
        return c != '#' ? 50 : 49;
    }
}
