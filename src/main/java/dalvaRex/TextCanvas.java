/*
 * Draws rows of tab-separated text held by a BX.TextPanel, painting into an off-screen buffer that
 * is then copied to the screen. The panel owns the lines, headings, column widths, row height,
 * scroll offsets and selection. This canvas reads those values, fills in row height and column
 * widths on the first draw, and writes back firstRow. Mouse, key and wheel events go straight to
 * the panel. Resizing drops the buffer so the next paint rebuilds it at the new size.
 */
package dalvaRex;

import ij.util.Java2;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

class TextCanvas extends Canvas {
	

    Image buffer;
    Graphics g2;
    Font font;
    FontMetrics metrics;
    boolean antialiased;
    BX.TextPanel panel;
    final BX owner;

    TextCanvas(BX owner_p, BX.TextPanel panel) {
    	owner = owner_p;
        this.panel = panel;
        addMouseListener(panel);
        addMouseMotionListener(panel);
        addKeyListener(panel);
        addMouseWheelListener(panel);
    }
    

    /** Sets the bounds, updates the panel's scrolling and drops the off-screen buffer. */
    public void setBounds(int x, int y, int width, int height) {
    	// The panel's scroll bars are updated after super.setBounds so they see the new size.
    	super.setBounds(x, y, width, height);
    	panel.updateVerticalScroll();
    	panel.updateHorizontalScroll();
    	buffer = null;
    }

    
    public void paint(Graphics g) {
        drawContents(g);
    }
    
    public void drawContents(Graphics g) {
        if (panel==null || g==null)
            return;
        Dimension size = getSize();
        int width = size.width;
        int height = size.height;
        if (width<=0 || height<=0)
            return;
        g.setColor(Color.lightGray);
        // The buffer must exist before the layout step below, because createBuffer is what sets
        // metrics.
        if (buffer == null)
            createBuffer(width, height);
        // Layout is computed when the row height is still 0, or when rows exist but the first
        // column width is 0. Row height becomes the font height plus 2, and each column is then
        // measured.
        if (panel.rowHeight==0 || (panel.columnWidths.length>0 && panel.columnWidths[0]==0 && panel.rowCount>0))  {
            panel.rowHeight = metrics.getHeight()+2;
            for (int i=0; i<panel.columnCount; i++)
                computeColumnWidth(i);
            panel.updateHorizontalScroll();
            panel.updateVerticalScroll();
        }
        g2.setColor(Color.white);
        g2.fillRect(0, 0, width, height);
        if (panel.showHeadings)
            drawHeader(width);
        // This finds the first row below the header. For example, with rowHeight 20 and scrollY
        // 45, y starts at -24 and steps to -4, 16 and 36, so firstRow is 3.
        int y = panel.rowHeight+1-panel.scrollY;
        int row = 0;
        while (y<panel.rowHeight+1) {
            row++;
            y += panel.rowHeight;
        }
        panel.firstRow = row;
        // Rows always start just below the header band, whether or not headings are drawn.
        y = panel.rowHeight+1;
        while (y<height && row<panel.rowCount) {
            int x = -panel.scrollX;
            for (int i=0; i<panel.columnCount; i++) {
                int w = panel.columnWidths[i];
                Color bgColor = Color.white;
                Color fgColor = Color.black;
                // Selected rows are drawn inverted, and a single column is widened to the full
                // canvas width.
                if (row>=panel.selStart && row<=panel.selEnd) {
                    if (panel.columnCount==1)
                        w = width;
                    bgColor = Color.black;
                    fgColor = Color.white;
                    g2.setColor(bgColor);
                    g2.fillRect(x, y, w-1, panel.rowHeight);
                }
                g2.setColor(fgColor);
                char[] chars = getCellChars(i, row);
                if (chars!=null)
                    g2.drawChars(chars, 0, chars.length, x+2, y+panel.rowHeight-5);
                x += w;
            }
            y += panel.rowHeight;
            row++;
        }
        if (buffer != null)
            g.drawImage(buffer, 0, 0, null);
    }
    
    /**
     * The previous Graphics is disposed before being replaced. metrics is taken only once, from
     * the first buffer.
     */
    void createBuffer(int width, int height) {
        buffer = createImage(width, height);
        if (g2!=null)
            g2.dispose();
        g2 = buffer.getGraphics();
        g2.setFont(font);
        Java2.setAntialiasedText(g2, antialiased);
        if (metrics==null)
            metrics = g2.getFontMetrics();
    }
    
    /**
     * Fills each heading cell in light gray and draws separator lines only when there are several
     * columns. The strip right of the last column is then filled.
     */
    void drawHeader(int width) {
        g2.setColor(Color.darkGray);
        g2.drawLine(0, panel.rowHeight, width, panel.rowHeight);
        int x = -panel.scrollX;
        for (int i=0; i<panel.columnCount; i++) {
            int w = panel.columnWidths[i];
            g2.setColor(Color.lightGray);
            g2.fillRect(x+1, 0, w, panel.rowHeight);
            g2.setColor(Color.black);
            if (panel.headings[i]!=null)
                g2.drawString(panel.headings[i], x+2, panel.rowHeight-5);
            if (panel.columnCount>1) {
                g2.setColor(Color.darkGray);
                g2.drawLine(x+w-1, 0, x+w-1, panel.rowHeight-1);
                g2.setColor(Color.white);
                g2.drawLine(x+w, 0, x+w, panel.rowHeight-1);
            }
            x += w;
        }
        g2.setColor(Color.lightGray);
        g2.fillRect(0, 0, 1, panel.rowHeight);
        g2.fillRect(x+1, 0, width-x, panel.rowHeight);
        g2.setColor(Color.darkGray);
        g2.drawLine(0, 0, width, 0);
    }

    /**
     * Returns the text of one tab-separated field, or the whole line when there is one column. It
     * returns null for a missing row, an empty line, an empty field, or a column past the last
     * tab.
     */
    synchronized char[] getCellChars(int column, int row) {
        if (panel==null || panel.lines==null)
            return null;
        if (row>=panel.lines.size())
            return null;
        char[] chars = row<panel.lines.size()?(char[])(panel.lines.elementAt(row)):null;
        if (chars==null||chars.length==0)
            return null;
        if (panel.columnCount==1)
            return chars;
        int col = 0;
        int tab = 0;
        int len = chars.length;
        // This skips past `column` tabs. For "ab\tcd" and column 1 it stops at index 3, and the
        // field returned is "cd".
        while (column>tab) {
            if (chars[col]=='\t')
                tab++;
            col++;
            if (col>=len)
                return null;
        }
        if (col>=0 && col<chars.length) {
            if (chars[col]=='\t')
                return null;
            int col2 = col;
            while (chars[col2]!='\t' && col2<len-1) {
                col2++;
            }
            // A scan that stopped on a tab steps back one, so the tab is not part of the field.
            if (chars[col2]=='\t')
                col2--;
            char[] chars2 = new char[col2-col+1];
            int index=0;
            for (int i=col; i<=col2; i++) {
                chars2[index] = chars[i];
                index++;
            }
            return chars2;
        }
        System.out.println("start="+col+", chars.length="+chars.length);
        return null;
    }

    /** Computes the column width required to display the data. */
    void computeColumnWidth(int column) {
        // The width is the largest of 15, the heading's width (multi-column only) and the text
        // widths of the sampled rows. Sampled rows are the first 100 rows for one column, or the
        // first 20 otherwise, plus the last row. Then 15 is added for padding.
        if (panel.headings==null || column>=panel.columnWidths.length || g2==null)
            return;
        int columnWidth = 15;
        if (metrics==null)
            metrics = g2.getFontMetrics();
        int nLines;
        if (panel.columnCount==1)
            nLines = 100;
        else {
            nLines = 20;
            // A heading of a single space in column 0 gets a base width of 20 instead of being
            // measured.
            if (column==0 && panel.headings[0].equals(" "))
                columnWidth += 5;
            else {
                char[] chars = panel.headings[column].toCharArray();
                columnWidth = Math.max(columnWidth, metrics.charsWidth(chars, 0, chars.length));
            }
        }
        int lines = Math.min(panel.rowCount, nLines);
        for (int j=0; j<lines; j++) {
            char[] line = getCellChars(column,j);
            if (line!=null) {
                int width = metrics.charsWidth(line, 0, line.length);
                columnWidth = Math.max(columnWidth, width);
            }
        }
        char[] line = panel.rowCount>0?getCellChars(column,panel.rowCount-1):null;
        if (line!=null) {
            int width = metrics.charsWidth(line, 0, line.length);
            columnWidth = Math.max(columnWidth, width);
        }
        panel.columnWidths[column] = columnWidth+15;
    }

}
