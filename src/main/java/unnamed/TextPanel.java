package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text box: the text is wrapped to the box width and at '\n', and a box-height of lines is shown
 * from the scrolled-to line.
 */
public class TextPanel {

	private final Vector lines = new Vector();
	private Font font;
	private int x;
	private int y;
	private int width;
	private int height;
	private int top;

	/**
	 * The last argument is the style of the box; it does not change how the text is laid out.
	 */
	public void setText(String text, Font font, int x, int y, int width, int height, int style) {
		this.font = font;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		lines.removeAllElements();
		top = 0;
		int start = 0;
		// Running to text.length() flushes the last line; a trailing newline adds an empty line,
		// so "a\nb\n" gives "a", "b" and "".
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == '\n') {
				wrap(text.substring(start, i));
				start = i + 1;
			}
		}
	}

	private void wrap(String line) {
		int start = 0;
		for (int end = start + 1; end <= line.length(); end++) {
			// A line always keeps at least one character, even one wider than the box, so wrapping
			// always moves forward.
			if (end - start > 1 && font.substringWidth(line, start, end - start) > width) {
				lines.addElement(line.substring(start, end - 1));
				start = end - 1;
			}
		}
		// An empty source line still adds one empty line.
		lines.addElement(line.substring(start));
	}

	private int visibleLines() {
		// At least one line is shown, even in a box shorter than the font.
		return Math.max(1, height / font.getHeight());
	}

	public void scrollTo(int line) {
		// Not clamped; paint stops at the last line either way.
		top = line;
	}

	public boolean canScrollUp() {
		return top > 0;
	}

	public boolean canScrollDown() {
		return top + visibleLines() < lines.size();
	}

	public void scrollUp() {
		if (canScrollUp()) {
			top--;
		}
	}

	public void scrollDown() {
		if (canScrollDown()) {
			top++;
		}
	}

	public void paint(Graphics g) {
		g.setColor(0);
		g.setFont(font);
		for (int i = 0; i < visibleLines() && top + i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(top + i), x, y + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}

}
