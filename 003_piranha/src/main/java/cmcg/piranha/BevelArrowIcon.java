package cmcg.piranha;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * The small triangle shown beside a sorted column's header: pointing up (UP) or down (DOWN),
 * drawn with light and shadow edges. A raised view lights the edges facing the top left, a sunken
 * one the others; a pressed view is drawn sunken.
 */
public class BevelArrowIcon implements Icon {
  public static final int UP = 0;
  public static final int DOWN = 1;

  private static final int DEFAULT_SIZE = 11;

  private final int direction;
  private final Color edge1;
  private final Color edge2;
  private final Color fill;
  private final int size;

  public BevelArrowIcon(int direction, boolean isRaisedView, boolean isPressedView) {
    this.direction = direction;
    this.size = DEFAULT_SIZE;
    Color light = UIManager.getColor("controlLtHighlight");
    Color shadow = UIManager.getColor("controlShadow");
    if (light == null) light = Color.white;
    if (shadow == null) shadow = Color.gray;
    boolean raised = isRaisedView && !isPressedView;
    edge1 = raised ? light : shadow;
    edge2 = raised ? shadow : light;
    fill = isPressedView ? shadow : UIManager.getColor("control");
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    int[] xs = { x, x + size / 2, x + size - 1 };
    int[] ys;
    if (direction == UP) {
      ys = new int[] { y + size - 1, y, y + size - 1 };
    } else {
      ys = new int[] { y, y + size - 1, y };
    }
    if (fill != null) {
      g.setColor(fill);
      g.fillPolygon(xs, ys, 3);
    }
    g.setColor(edge1);
    g.drawLine(xs[0], ys[0], xs[1], ys[1]);
    g.setColor(edge2);
    g.drawLine(xs[1], ys[1], xs[2], ys[2]);
    g.drawLine(xs[2], ys[2], xs[0], ys[0]);
  }

  public int getIconWidth() {
    return size;
  }

  public int getIconHeight() {
    return size;
  }
}
