/*
 * Paints a translucent white overlay and a red upper-left triangle over a node's bounds, only when
 * both application-state checks hold and the node has an expression. The public drawCornerTriangle
 * can mark any of the four corners. Each drawing works on a copy of the Graphics that is disposed
 * afterwards, so the caller's color stays unchanged.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;

import com.beltavia.app.tool.AppState;

public class CornerMarkerPainter
{
	private static final Color markerColor = Color.RED;
	private static final Color overlayColor = new Color(255, 255, 255, 128);
	
	private static boolean isMarkingEnabled()
	{
		return AppState.isUseCustomConnections() && AppState.isOffline();
	}
	
	public static void paintMarker(
			Graphics g, SceneNode node, Rectangle bounds)
	{
		if (!isMarkingEnabled()) return;
		if (node == null) return;
		if (!node.hasExpression()) return;		
	
		// do additional overlay-painting over the bounds
		Graphics2D g2 = (Graphics2D)g.create();
		
		// Coordinates are relative to the passed Graphics, so only the width and height of bounds
		// are used, not its x and y.
		int x = 0;
		int y = 0;
		int w = bounds.width;
		int h = bounds.height;
		g2.setColor(overlayColor);
		g2.fillRect(x, y, w, h);
		
		paintTopLeftCorner(g2, node, x, y, w, h);
		
		g2.dispose();
	}
	
	private static void paintTopLeftCorner(
			Graphics2D g, SceneNode node, int x, int y, int w, int h)
	{
		CornerMarkerPainter.drawCornerTriangle(
				g, markerColor, 1, x, y, w, h);
	}
	
	/**
	 * Paints a solid triangle into a corner: position 1 is upper left,
	 * 2 lower left, 3 upper right and 4 lower right.
	 */
	public static void drawCornerTriangle(Graphics g, Color color,
			int position, int x, int y, int width, int height)
	{
		// paint solid corner triangle
		Graphics2D g2 = (Graphics2D)g.create();
		int px = 1;			
		int py = 1;
		// The triangle's leg is a third of the height, capped at 14 pixels: height 30 gives 10,
		// while height 60 gives 20 and is clamped to 14.
		int pxSize = (int)(height/3d);
		if (pxSize > 14) pxSize = 14;	// limit painting for large elements
		
		Polygon tri = new Polygon();
		
		// A position outside 1 to 4 adds no points, so nothing is painted. Corners sit 1 pixel in
		// from the top and left edges and 2 pixels in from the right and bottom.
		switch (position)
		{
			case 1:				
				tri.addPoint(x+px, y+py+pxSize);
				tri.addPoint(x+px, y+py);
				tri.addPoint(x+px+pxSize, y+py);
				break;
			case 2:
				tri.addPoint(x+px, y+height-2-pxSize);
				tri.addPoint(x+px, y+height-2);
				tri.addPoint(x+px+pxSize, y+height-2);				
				break;
			case 3:
				tri.addPoint(x+width-2-pxSize, y+py);
				tri.addPoint(x+width-2, y+py);
				tri.addPoint(x+width-2, y+py+pxSize);
				break;
			case 4:	
				tri.addPoint(x+width-2-pxSize, y+height-2);
				tri.addPoint(x+width-2, y+height-2);
				tri.addPoint(x+width-2, y+height-2-pxSize);
				break;
		}
		
		g2.setColor(color);
		g2.fillPolygon(tri);
		g2.drawPolygon(tri);
				
		g2.dispose();
	}
}
