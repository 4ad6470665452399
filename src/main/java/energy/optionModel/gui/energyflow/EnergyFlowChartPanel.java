/*
 * Wraps the JFreeChart of an EnergyFlowChart in a Swing ChartPanel, under a small label naming the
 * interface's energy carrier and connectivity. The chart itself is owned and redrawn elsewhere;
 * this panel only displays it.
 */
package energy.optionModel.gui.energyflow;

import energy.optionModel.TechnicalInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;

/**
 * Shows an {@link EnergyFlowChart} below the energy carrier and connectivity of its interface.
 */
public class EnergyFlowChartPanel extends JPanel {

	private static final long serialVersionUID = 2181307866452911265L;

	private TechnicalInterface technicalInterface;
	private EnergyFlowChart energyFlowChart;

	private JLabel jLabelTechnicalInterface;
	private ChartPanel chartPanel;

	/**
	 * Creates the panel.
	 * 
	 * @param technicalInterface the interface of the energy flow
	 * @param energyFlowChart the chart to show
	 */
	public EnergyFlowChartPanel(TechnicalInterface technicalInterface, EnergyFlowChart energyFlowChart) {
		super();
		this.technicalInterface = technicalInterface;
		this.energyFlowChart = energyFlowChart;
		this.initialize();
	}

	private void initialize() {
		this.setLayout(new BorderLayout());
		this.add(this.getJLabelTechnicalInterface(), BorderLayout.NORTH);
		this.add(this.getChartPanel(), BorderLayout.CENTER);
	}

	private JLabel getJLabelTechnicalInterface() {
		if (jLabelTechnicalInterface == null) {
			// A missing carrier or connectivity shows as "?", giving "? (?)" when both are unset.
			String energyCarrier = this.technicalInterface.getEnergyCarrier() == null ? "?" : this.technicalInterface.getEnergyCarrier().value();
			String connectivity = this.technicalInterface.getConnectivity() == null ? "?" : this.technicalInterface.getConnectivity().value();
			jLabelTechnicalInterface = new JLabel(energyCarrier + " (" + connectivity + ")");
			jLabelTechnicalInterface.setFont(new Font("Dialog", Font.PLAIN, 11));
		}
		return jLabelTechnicalInterface;
	}

	private ChartPanel getChartPanel() {
		if (chartPanel == null) {
			// The panel shows the chart's own instance, so redraws of the EnergyFlowChart appear
			// here without further calls. The size of 200 x 150 is only the preferred size the
			// layout starts from.
			chartPanel = new ChartPanel(this.energyFlowChart.getChart());
			chartPanel.setPreferredSize(new Dimension(200, 150));
		}
		return chartPanel;
	}

}
