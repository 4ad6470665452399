/*
 * Draws an EvaluationGraph whose nodes carry positions in graph units; the screen point of each
 * node is offset plus position times zoomFactor. setEvaluationGraph places the nodes (on an
 * ellipse for state variability, otherwise in columns by global time) and clears the cached label
 * lines, but keeps the current zoom. zoomFit2Window recomputes zoom and offsets from the bounds of
 * the node positions; it runs on every resize of the drawing panel and on the toolbar button.
 * Painting, tooltips and hit testing all measure node boxes through getNodeBounds, so they always
 * agree on where a node is. saveAsImage paints the same panel into an image file.
 */
package energy.evaluation.gui.graph;

import energy.OptionModelController;
import energy.evaluation.EvaluationGraph;
import energy.evaluation.EvaluationGraphEdge;
import energy.evaluation.EvaluationGraphNode;
import energy.evaluation.TechnicalSystemStateHelper;
import energy.optionModel.gui.imaging.ConfigurableFileFilter;
import energy.optionModel.gui.imaging.ImageUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Draws an {@link EvaluationGraph}: its nodes at their positions, labelled with the texts of the
 * {@link TechnicalSystemStateHelper}, and its edges as arrows. The graph is fitted to the visible
 * area and can be saved as an image.
 */
public class EvaluationGraphPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = -3177934211623385123L;

	/**
	 * MARGIN is the pixel border kept free when fitting. The node distances are spacings in graph
	 * units, before any zoom.
	 */
	private static final int MARGIN = 60;
	private static final double NODE_DISTANCE_X = 220;
	private static final double NODE_DISTANCE_Y = 70;

	private OptionModelController optionModelController;
	private EvaluationGraph.IntendedUse intendedUse;
	private EvaluationGraph evaluationGraph;
	/**
	 * Caches the label lines of each node so painting does not rebuild them; emptied whenever a
	 * new graph is set.
	 */
	private HashMap<EvaluationGraphNode, List<String>> labelLinesHash = new HashMap<EvaluationGraphNode, List<String>>();

	/**
	 * A point at graph position p appears at offset + p * zoomFactor on the panel.
	 */
	private double zoomFactor = 1;
	private double offsetX;
	private double offsetY;

	private JToolBar jToolBar;
	private JButton jButtonZoomFit;
	private JButton jButtonSaveImage;
	private JPanel jPanelGraph;

	/**
	 * Constructor of the panel.
	 * @param optionModelController the controller of the option model
	 * @param intendedUse the intended use of the graphs that the panel shows
	 */
	public EvaluationGraphPanel(OptionModelController optionModelController, EvaluationGraph.IntendedUse intendedUse) {
		this.optionModelController = optionModelController;
		this.intendedUse = intendedUse;
		this.setLayout(new BorderLayout());
		this.add(this.getJToolBar(), BorderLayout.NORTH);
		this.add(this.getJPanelGraph(), BorderLayout.CENTER);
	}

	private JToolBar getJToolBar() {
		if (jToolBar == null) {
			jToolBar = new JToolBar();
			jToolBar.setFloatable(false);
			jToolBar.add(this.getJButtonZoomFit());
			jToolBar.add(this.getJButtonSaveImage());
		}
		return jToolBar;
	}
	private JButton getJButtonZoomFit() {
		if (jButtonZoomFit == null) {
			jButtonZoomFit = new JButton("Fit to Window");
			jButtonZoomFit.setToolTipText("Fit the graph to the window");
			jButtonZoomFit.addActionListener(this);
		}
		return jButtonZoomFit;
	}
	private JButton getJButtonSaveImage() {
		if (jButtonSaveImage == null) {
			jButtonSaveImage = new JButton("Save as Image");
			jButtonSaveImage.setToolTipText("Save the graph as an image");
			jButtonSaveImage.addActionListener(this);
		}
		return jButtonSaveImage;
	}

	/**
	 * @return The panel the graph is drawn on.
	 */
	private JPanel getJPanelGraph() {
		if (jPanelGraph == null) {
			jPanelGraph = new JPanel() {
				private static final long serialVersionUID = 4165040127553766381L;
				@Override
				protected void paintComponent(Graphics graphics) {
					super.paintComponent(graphics);
					paintGraph((Graphics2D) graphics);
				}
				@Override
				public String getToolTipText(MouseEvent me) {
					EvaluationGraphNode graphNode = getGraphNodeAt(me.getX(), me.getY());
					if (graphNode == null) return null;
					// The state text is wrapped in HTML so that its newlines show as line breaks
					// in the tooltip.
					return "<html>" + TechnicalSystemStateHelper.toString(graphNode.getTechnicalSystemState(), true).replace("\n", "<br>") + "</html>";
				}
			};
			jPanelGraph.setBackground(Color.WHITE);
			jPanelGraph.setPreferredSize(new Dimension(800, 600));
			// A non-null tooltip text registers the panel with Swing's ToolTipManager, which is
			// what makes the overridden getToolTipText(MouseEvent) be asked.
			jPanelGraph.setToolTipText("");
			jPanelGraph.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent ce) {
					// Every resize refits, so the graph always fills the current panel size.
					zoomFit2Window();
				}
			});
		}
		return jPanelGraph;
	}

	/**
	 * Sets the graph to show and places its nodes; null clears the panel.
	 * @param evaluationGraph the graph or null
	 */
	public void setEvaluationGraph(EvaluationGraph evaluationGraph) {
		this.evaluationGraph = evaluationGraph;
		// Label lines belong to the old graph's nodes, so the cache is cleared before the new
		// nodes are drawn.
		this.labelLinesHash.clear();
		this.setGraphNodePositions();
		this.getJPanelGraph().repaint();
	}
	/**
	 * @return The graph shown or null.
	 */
	public EvaluationGraph getEvaluationGraph() {
		return evaluationGraph;
	}

	/**
	 * Places the nodes: the states of a state variability graph on a circle, the states of a
	 * delta cost graph in one column for each global time.
	 */
	private void setGraphNodePositions() {
		if (evaluationGraph == null) return;
		List<EvaluationGraphNode> graphNodes = evaluationGraph.getGraphNodes();
		if (intendedUse == EvaluationGraph.IntendedUse.StateVariability) {
			// The radius makes the circumference 2 * 70 * n, so neighbours are about 70 units
			// apart before the ellipse is stretched 1.5 times in x. For 4 nodes, radius = 280 / π
			// ≈ 89.1 and the x radius ≈ 133.7. Starting at angle π puts the first node at the far
			// left.
			double radius = NODE_DISTANCE_Y * graphNodes.size() / Math.PI;
			for (int i = 0; i < graphNodes.size(); i++) {
				double angle = Math.PI + 2 * Math.PI * i / graphNodes.size();
				graphNodes.get(i).setPosition(new Point2D.Double(radius * 1.5 * Math.cos(angle), radius * Math.sin(angle)));
			}
		} else {
			// This sorts the list returned by getGraphNodes in place; the column loop below needs
			// nodes with the same global time to be next to each other.
			graphNodes.sort((n1, n2) -> TechnicalSystemStateHelper.getComparatorGlobalTime().compare(n1.getTechnicalSystemState(), n2.getTechnicalSystemState()));
			int column = -1;
			int row = 0;
			Long columnTime = null;
			for (EvaluationGraphNode graphNode : graphNodes) {
				long globalTime = graphNode.getTechnicalSystemState().getGlobalTime();
				// The comparison unboxes columnTime, so equal times compare by value. For example,
				// times 0, 0 and 900 give the positions (0,0), (0,70) and (220,0).
				if (columnTime == null || columnTime != globalTime) {
					columnTime = globalTime;
					column++;
					row = 0;
				}
				graphNode.setPosition(new Point2D.Double(column * NODE_DISTANCE_X, row++ * NODE_DISTANCE_Y));
			}
		}
	}

	/**
	 * Fits the zoom, so that the graph fills the visible area.
	 */
	public void zoomFit2Window() {
		// Before the panel has been laid out its size is 0, so the preferred 800 x 600 is used
		// instead.
		int width = this.getJPanelGraph().getWidth() > 0 ? this.getJPanelGraph().getWidth() : this.getJPanelGraph().getPreferredSize().width;
		int height = this.getJPanelGraph().getHeight() > 0 ? this.getJPanelGraph().getHeight() : this.getJPanelGraph().getPreferredSize().height;
		zoomFactor = 1;
		offsetX = MARGIN;
		offsetY = MARGIN;
		// With no graph, or an empty one, zoom stays 1 and the offsets stay at the margin.
		if (evaluationGraph != null && evaluationGraph.getGraphNodes().isEmpty() == false) {
			double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
			for (EvaluationGraphNode graphNode : evaluationGraph.getGraphNodes()) {
				minX = Math.min(minX, graphNode.getPosition().getX());
				minY = Math.min(minY, graphNode.getPosition().getY());
				maxX = Math.max(maxX, graphNode.getPosition().getX());
				maxY = Math.max(maxY, graphNode.getPosition().getY());
			}
			// Horizontally, 80 more pixels are held back than vertically. A span of zero on one
			// axis gives that axis a zoom of 1. For example, a width of 800 and an x span of 440
			// give (800 - 120 - 80) / 440 ≈ 1.36; a height of 600 and a y span of 140 give 480 /
			// 140 ≈ 3.43; the smaller value, 1.36, is used.
			double zoomX = maxX > minX ? (width - 2 * MARGIN - 80) / (maxX - minX) : 1;
			double zoomY = maxY > minY ? (height - 2 * MARGIN) / (maxY - minY) : 1;
			// A panel smaller than its margins would give a zero or negative zoom, so the zoom is
			// kept at least 0.01.
			zoomFactor = Math.max(0.01, Math.min(zoomX, zoomY));
			// The offsets centre the bounding box of the nodes; with the numbers above, offsetX =
			// (800 - 440 * 1.36) / 2 - minX * 1.36, which is 100.8 when minX is 0.
			offsetX = (width - (maxX - minX) * zoomFactor) / 2 - minX * zoomFactor;
			offsetY = (height - (maxY - minY) * zoomFactor) / 2 - minY * zoomFactor;
		}
		this.getJPanelGraph().repaint();
	}

	/**
	 * @return The position of the node on the panel.
	 */
	private Point2D getScreenPosition(EvaluationGraphNode graphNode) {
		return new Point2D.Double(offsetX + graphNode.getPosition().getX() * zoomFactor, offsetY + graphNode.getPosition().getY() * zoomFactor);
	}

	/**
	 * @return The label lines of a node: the configuration and state, for delta costs also the time.
	 */
	private List<String> getLabelLines(EvaluationGraphNode graphNode) {
		List<String> labelLines = labelLinesHash.get(graphNode);
		if (labelLines == null) {
			// The state text must split on " \n" into at least two parts. The first part is shown
			// only for delta-cost graphs, the second always, and any further parts are dropped.
			String[] lines = TechnicalSystemStateHelper.toString(graphNode.getTechnicalSystemState(), true).split(" \n");
			labelLines = new ArrayList<String>();
			if (intendedUse == EvaluationGraph.IntendedUse.EvaluationByDeltaCosts) {
				labelLines.add(lines[0]);
			}
			labelLines.add(lines[1]);
			labelLinesHash.put(graphNode, labelLines);
		}
		return labelLines;
	}

	/**
	 * @return The box of a node on the panel.
	 */
	private Rectangle getNodeBounds(EvaluationGraphNode graphNode, FontMetrics fontMetrics) {
		int width = 0;
		List<String> lines = getLabelLines(graphNode);
		for (String line : lines) {
			width = Math.max(width, fontMetrics.stringWidth(line));
		}
		// The 12 pixels give 6 on each side, matching the text x of bounds.x + 6 in paintGraph;
		// the 8 pixels of height match its top inset of 4.
		width += 12;
		int height = lines.size() * fontMetrics.getHeight() + 8;
		Point2D position = getScreenPosition(graphNode);
		// The box is centred on the node's screen point, with coordinates truncated to whole
		// pixels.
		return new Rectangle((int) position.getX() - width / 2, (int) position.getY() - height / 2, width, height);
	}

	/**
	 * @return The node at the point of the panel or null.
	 */
	private EvaluationGraphNode getGraphNodeAt(int x, int y) {
		if (evaluationGraph == null) return null;
		FontMetrics fontMetrics = this.getJPanelGraph().getFontMetrics(this.getJPanelGraph().getFont());
		for (EvaluationGraphNode graphNode : evaluationGraph.getGraphNodes()) {
			// When boxes overlap, the node that comes first in the graph's list wins.
			if (getNodeBounds(graphNode, fontMetrics).contains(x, y)) return graphNode;
		}
		return null;
	}

	/**
	 * Draws the edges as arrows and the nodes as labelled boxes.
	 */
	private void paintGraph(Graphics2D g2d) {
		// Edges are drawn before nodes, so the node boxes cover the ends of the lines.
		if (evaluationGraph == null) return;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		FontMetrics fontMetrics = g2d.getFontMetrics();
		g2d.setStroke(new BasicStroke(1.2f));
		for (EvaluationGraphEdge graphEdge : evaluationGraph.getGraphEdges()) {
			g2d.setColor(Color.GRAY);
			Rectangle source = getNodeBounds(graphEdge.getSourceGraphNode(), fontMetrics);
			Rectangle destin = getNodeBounds(graphEdge.getDestinationGraphNode(), fontMetrics);
			// An edge from a node to itself is drawn as a 24-pixel circle over the box's upper
			// right corner.
			if (graphEdge.getSourceGraphNode() == graphEdge.getDestinationGraphNode()) {
				g2d.drawOval(source.x + source.width - 12, source.y - 18, 24, 24);
				continue;
			}
			double x1 = source.getCenterX(), y1 = source.getCenterY(), x2 = destin.getCenterX(), y2 = destin.getCenterY();
			double length = Math.hypot(x2 - x1, y2 - y1);
			// Boxes with the same centre would make the direction divide by zero, so that edge is
			// not drawn.
			if (length == 0) continue;
			// Reverse edges are drawn beside each other.
			double shiftX = -(y2 - y1) / length * 4, shiftY = (x2 - x1) / length * 4;
			x1 += shiftX; y1 += shiftY; x2 += shiftX; y2 += shiftY;
			double cut = getBorderDistance(destin, x2 - x1, y2 - y1);
			// The line ends where it leaves the destination box, so the arrowhead sits on the
			// border instead of under the box.
			double tipX = x2 - (x2 - x1) / length * cut, tipY = y2 - (y2 - y1) / length * cut;
			g2d.drawLine((int) x1, (int) y1, (int) tipX, (int) tipY);
			double angle = Math.atan2(y2 - y1, x2 - x1);
			// The arrowhead's two back corners lie 10 pixels behind the tip, 0.4 rad to each side
			// of the line.
			int[] xs = { (int) tipX, (int) (tipX - 10 * Math.cos(angle - 0.4)), (int) (tipX - 10 * Math.cos(angle + 0.4)) };
			int[] ys = { (int) tipY, (int) (tipY - 10 * Math.sin(angle - 0.4)), (int) (tipY - 10 * Math.sin(angle + 0.4)) };
			g2d.fillPolygon(xs, ys, 3);
		}
		for (EvaluationGraphNode graphNode : evaluationGraph.getGraphNodes()) {
			Rectangle bounds = getNodeBounds(graphNode, fontMetrics);
			g2d.setColor(new Color(225, 235, 250));
			g2d.fillRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, 10, 10);
			g2d.setColor(Color.DARK_GRAY);
			g2d.drawRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, 10, 10);
			// The first baseline lies 4 pixels below the top plus the font ascent, so the text
			// starts inside the box.
			int y = bounds.y + 4 + fontMetrics.getAscent();
			for (String line : getLabelLines(graphNode)) {
				g2d.drawString(line, bounds.x + 6, y);
				y += fontMetrics.getHeight();
			}
		}
	}

	/**
	 * @return The distance from the centre of the box to its border in the direction given.
	 */
	private double getBorderDistance(Rectangle box, double dx, double dy) {
		double length = Math.hypot(dx, dy);
		double scaleX = dx == 0 ? Double.MAX_VALUE : (box.width / 2.0) / Math.abs(dx);
		double scaleY = dy == 0 ? Double.MAX_VALUE : (box.height / 2.0) / Math.abs(dy);
		// The factor that reaches the vertical sides is compared with the one that reaches the
		// horizontal sides, and the smaller one is hit first. For a 100 x 40 box with dx = 30 and
		// dy = 40: scaleX = 50 / 30 ≈ 1.67, scaleY = 20 / 40 = 0.5, so the distance is 0.5 * 50 =
		// 25.
		return Math.min(scaleX, scaleY) * length;
	}

	/**
	 * Asks for a png or jpg file and saves the drawn graph as an image into it.
	 */
	private void saveAsImage() {
		JFileChooser fileChooser = new JFileChooser(optionModelController.getGlobalInfo().getLastSelectedDirectory());
		fileChooser.setDialogTitle("Save Graph as Image");
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.addChoosableFileFilter(new ConfigurableFileFilter("png", "PNG Image (*.png)"));
		fileChooser.addChoosableFileFilter(new ConfigurableFileFilter("jpg", "JPG Image (*.jpg)"));
		// PNG, the first filter added, is the default.
		fileChooser.setFileFilter(fileChooser.getChoosableFileFilters()[0]);
		if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
		optionModelController.getGlobalInfo().setLastSelectedDirectory(fileChooser.getCurrentDirectory());

		File file = fileChooser.getSelectedFile();
		String extension = ImageUtils.getExtension(file);
		// A name the chosen filter does not accept gets that filter's first extension: "graph"
		// with the PNG filter becomes "graph.png".
		if (fileChooser.getFileFilter().accept(file) == false) {
			extension = ((ConfigurableFileFilter) fileChooser.getFileFilter()).getFileExtension()[0];
			file = new File(file.getParentFile(), file.getName() + "." + extension);
		}
		JPanel graphPanel = this.getJPanelGraph();
		// A panel that was never shown has size 0, which a BufferedImage cannot take, so it is
		// sized to its preferred 800 x 600 first.
		if (graphPanel.getWidth() == 0 || graphPanel.getHeight() == 0) {
			graphPanel.setSize(graphPanel.getPreferredSize());
			graphPanel.doLayout();
		}
		// The image has no alpha channel, which also suits jpg; the panel's white background is
		// painted into it.
		BufferedImage image = new BufferedImage(graphPanel.getWidth(), graphPanel.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		graphPanel.paint(g2d);
		g2d.dispose();
		try {
			ImageIO.write(image, extension, file);
		} catch (IOException ioEx) {
			JOptionPane.showMessageDialog(this, "The image could not be saved: " + ioEx.getMessage(), "Save as Image", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == this.getJButtonZoomFit()) {
			this.zoomFit2Window();
		} else if (ae.getSource() == this.getJButtonSaveImage()) {
			this.saveAsImage();
		}
	}

}
