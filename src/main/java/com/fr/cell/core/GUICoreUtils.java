package com.fr.cell.core;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * GUI的核心工具方法.
 */
public class GUICoreUtils {

    private GUICoreUtils() {
    }

    /**
     * 在invoker的(x, y)处弹出菜单. 菜单超出屏幕时, 向左或向上移动, 使其完全可见.
     *
     * @param popupMenu 弹出菜单
     * @param invoker   弹出菜单的组件
     * @param x         invoker坐标系中的横坐标
     * @param y         invoker坐标系中的纵坐标
     */
    public static void showPopupMenu(JPopupMenu popupMenu, Component invoker, int x, int y) {
        // With no invoker, or one not on screen, there is no screen position to measure against,
        // so the menu is shown exactly where asked.
        if (invoker == null || !invoker.isShowing()) {
            popupMenu.show(invoker, x, y);
            return;
        }

        Point screenPoint = new Point(x, y);
        SwingUtilities.convertPointToScreen(screenPoint, invoker);
        Rectangle screenBounds = getScreenBounds(invoker);
        Dimension popupSize = popupMenu.getPreferredSize();

        // Past the right or bottom edge the menu opens to the left of or above the point instead.
        if (screenPoint.x + popupSize.width > screenBounds.x + screenBounds.width) {
            // x and y stay in invoker coordinates. Only the screen point is used to test the
            // edges.
            x -= popupSize.width;
        }
        if (screenPoint.y + popupSize.height > screenBounds.y + screenBounds.height) {
            y -= popupSize.height;
        }
        // It never starts above or left of the screen's usable area.
        Point invokerLocation = invoker.getLocationOnScreen();
        // This converts the screen's usable left edge into invoker coordinates. Example: usable
        // area starting at screen x 0 with the invoker at screen x 200 keeps x at -200 or more.
        x = Math.max(x, screenBounds.x - invokerLocation.x);
        y = Math.max(y, screenBounds.y - invokerLocation.y);

        popupMenu.show(invoker, x, y);
    }

    /**
     * 将窗口window放在owner的中央. owner为null或者不可见时, 放在屏幕中央.
     * The window is kept inside the screen.
     *
     * @param owner  父窗口
     * @param window 要定位的窗口
     */
    public static void setWindowCenter(Window owner, Window window) {
        // The clamp below always uses the main screen's usable area, whichever screen the owner is
        // on.
        Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        Rectangle ownerBounds;
        if (owner != null && owner.isShowing()) {
            ownerBounds = owner.getBounds();
        } else {
            ownerBounds = screenBounds;
        }

        Dimension size = window.getSize();
        int x = ownerBounds.x + (ownerBounds.width - size.width) / 2;
        int y = ownerBounds.y + (ownerBounds.height - size.height) / 2;

        // Example: screen width 1000 and window width 300 keep x between 0 and 700. A window wider
        // than the screen ends at the left edge.
        x = Math.max(screenBounds.x, Math.min(x, screenBounds.x + screenBounds.width - size.width));
        y = Math.max(screenBounds.y, Math.min(y, screenBounds.y + screenBounds.height - size.height));
        window.setLocation(x, y);
    }

    /**
     * 组件所在屏幕的可用区域(去掉任务栏等).
     */
    private static Rectangle getScreenBounds(Component component) {
        GraphicsConfiguration gc = component.getGraphicsConfiguration();
        // Without a graphics configuration, the main screen's usable area stands in.
        if (gc == null) {
            return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        }
        Rectangle bounds = gc.getBounds();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
                bounds.width - insets.left - insets.right,
                bounds.height - insets.top - insets.bottom);
    }
}
