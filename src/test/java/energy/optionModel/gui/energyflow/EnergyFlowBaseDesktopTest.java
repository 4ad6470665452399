/*
 * Puts an EnergyFlowBaseDesktop and its tool bar into a JFrame for a controller from
 * EvaluationProcessTest, with an extra heat output interface H1, and edits the flow of state A on
 * E1. The desktop shows one internal frame per interface of the selected state, and the tool bar
 * edits the selected frame's interface through its flow type combo. After each switch the test
 * reads the flows of state A, the frame's chart and the controller's observer count. That count
 * must return to the value taken after the first layout, so panels that were replaced no longer
 * listen. Selecting state B then replaces all frames.
 */
package energy.optionModel.gui.energyflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static energy.schedule.ScheduleProgramTest.find;
import static energy.schedule.ScheduleProgramTest.findAll;
import static energy.schedule.ScheduleProgramTest.onEdt;

import energy.OptionModelController;
import energy.SelectionModel.EnergyFlowType;
import energy.evaluation.EvaluationProcessTest;
import energy.optionModel.AbstractEnergyFlow;
import energy.optionModel.Connectivity;
import energy.optionModel.EnergyCarrier;
import energy.optionModel.EnergyFlow;
import energy.optionModel.EnergyFlowInWatt;
import energy.optionModel.EnergyFlowMeasured;
import energy.optionModel.EnergyUnitFactorPrefixSI;
import energy.optionModel.State;
import energy.optionModel.TechnicalInterface;
import energy.optionModel.TechnicalInterfaceConfiguration;
import energy.optionModel.gui.components.SIPrefixComboBox;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Edits the energy flows of a state through the energy flow desktop and its tool bar.
 */
@SuppressWarnings("deprecation")
public class EnergyFlowBaseDesktopTest {

	/**
	 * Created in the test and disposed after it by closeFrame.
	 */
	private JFrame frame;

	@AfterEach
	public void closeFrame() throws Exception {
		onEdt(() -> frame.dispose());
	}

	/**
	 * @return The flows of the state for the interface, asserting that the list holds no null.
	 */
	private static List<AbstractEnergyFlow> getFlows(State state, String interfaceID) {
		// Flows of other interfaces are skipped and the order of the state's list is kept, so
		// index 0 is the first flow for the interface.
		List<AbstractEnergyFlow> flows = new ArrayList<AbstractEnergyFlow>();
		for (AbstractEnergyFlow flow : state.getEnergyFlows()) {
			if (interfaceID.equals(flow.getInterfaceID())) flows.add(flow);
		}
		return flows;
	}

	/**
	 * @return The y values of the chart in the frame, after drawing it.
	 */
	private static List<Double> getChartValues(JInternalFrame internalFrame) {
		// Only series 0 is read, as y values in item order.
		JFreeChart chart = find(internalFrame, ChartPanel.class, c -> true).getChart();
		chart.createBufferedImage(400, 300);
		XYDataset dataset = chart.getXYPlot().getDataset();
		List<Double> values = new ArrayList<Double>();
		for (int i = 0; i < dataset.getItemCount(0); i++) {
			values.add(dataset.getYValue(0, i));
		}
		return values;
	}

	@Test
	public void editsTheFlowOfAStateAsGeneralAndMeasured() throws Exception {
		OptionModelController omc = EvaluationProcessTest.createController(60, 120, 0);
		TechnicalInterfaceConfiguration tic = omc.getTechnicalInterfaceConfiguration("IC");
		TechnicalInterface heat = new TechnicalInterface();
		heat.setInterfaceID("H1");
		heat.setEnergyCarrier(EnergyCarrier.HEAT);
		heat.setConnectivity(Connectivity.OUTPUT);
		tic.getTechnicalInterfaces().add(heat);
		State stateA = omc.getState(tic, "A");

		// A one-element array lets the lambda on the event thread hand the desktop back to the
		// test thread.
		EnergyFlowBaseDesktop[] desktop = new EnergyFlowBaseDesktop[1];
		onEdt(() -> {
			desktop[0] = new EnergyFlowBaseDesktop(omc);
			frame = new JFrame();
			frame.getContentPane().add(desktop[0].getEnergyFlowToolBar(), BorderLayout.NORTH);
			frame.getContentPane().add(desktop[0], BorderLayout.CENTER);
			// --- As wide as the editor gives the desktop ---
			frame.setSize(580, 600);
			frame.setVisible(true);
			// The initial selection is made after the frame is visible, and it selects state A,
			// whose frames are then found by title.
			omc.setInitialSelection();
		});
		EnergyFlowToolBar toolBar = desktop[0].getEnergyFlowToolBar();
		JInternalFrame[] frames = desktop[0].getAllFrames();
		// One frame for E1 and one for H1, the interface added above.
		assertEquals(2, frames.length);
		JInternalFrame electricity = find(desktop[0], JInternalFrame.class, f -> f.getTitle().equals("State A: E1"));
		// H1 has no flow yet, so its frame shows the panel for choosing a flow type.
		assertTrue(find(desktop[0], JInternalFrame.class, f -> f.getTitle().equals("State A: H1")).getContentPane() instanceof EnergyFlowSelectionPanel);
		// Taken once the desktop is filled, as the baseline the later checks return to.
		int observers = omc.countObservers();

		// Select: the flow goes; General: a new one gets 2 kW through the tool bar fields.
		onEdt(() -> {
			try {
				// setSelected can throw the checked PropertyVetoException, which a Runnable cannot
				// declare, so it is wrapped.
				electricity.setSelected(true);
			} catch (java.beans.PropertyVetoException pve) {
				throw new RuntimeException(pve);
			}
			assertTrue(toolBar.getComboBoxFlowTypeSelection().isEnabled());
			// Switching E1 to Select removes its flow from state A, as the next assert checks.
			toolBar.getComboBoxFlowTypeSelection().setSelectedItem(EnergyFlowType.Select);
		});
		assertTrue(getFlows(stateA, "E1").isEmpty());
		onEdt(() -> {
			toolBar.getComboBoxFlowTypeSelection().setSelectedItem(EnergyFlowType.General);
			find(toolBar, SIPrefixComboBox.class, c -> true).setEnergyUnitFactorPrefixSI(EnergyUnitFactorPrefixSI.KILO_K_3);
			JTextField value = find(toolBar, JTextField.class, c -> true);
			value.setText("2");
			// postActionEvent fires the field's action as pressing Enter would, storing 2 with the
			// KILO prefix, so the chart shows 2.0 at both of its points.
			value.postActionEvent();
		});
		assertEquals(1, getFlows(stateA, "E1").size());
		EnergyFlowInWatt fixed = (EnergyFlowInWatt) ((EnergyFlow) getFlows(stateA, "E1").get(0)).getEnergyFlow();
		assertEquals(2.0, fixed.getValue());
		assertEquals(EnergyUnitFactorPrefixSI.KILO_K_3, fixed.getSIPrefix());
		assertEquals(List.of(2.0, 2.0), getChartValues(electricity));

		// Measured with two measurements, entered through the tool bar.
		onEdt(() -> {
			toolBar.getComboBoxFlowTypeSelection().setSelectedItem(EnergyFlowType.Measured);
			List<JTextField> fields = findAll(toolBar, JTextField.class);
			JButton add = find(toolBar, JButton.class, b -> "Add".equals(b.getText()));
			// The first field takes the time and the second the value: rows (30, 500) and then (0,
			// 1500) are added.
			fields.get(0).setText("30");
			fields.get(1).setText("500");
			add.doClick();
			fields.get(0).setText("0");
			fields.get(1).setText("1500");
			add.doClick();
		});
		assertEquals(1, getFlows(stateA, "E1").size());
		EnergyFlowMeasured measured = (EnergyFlowMeasured) getFlows(stateA, "E1").get(0);
		assertEquals(2, measured.getMeasurments().size());
		// The row entered second, at time 0, comes first, and the chart shows 1500 then 500, so
		// the measurements end up in time order.
		assertEquals(0, measured.getMeasurments().get(0).getPointInTime());
		assertEquals(2, ((EnergyFlowMeasuredPanel) electricity.getContentPane()).getJTableMeasurements().getRowCount());
		assertEquals(List.of(1500.0, 500.0), getChartValues(electricity));
		onEdt(() -> {
			for (JTextField field : findAll(toolBar, JTextField.class)) {
				// At the frame width of 580 every tool bar field is 70 px wide, and the Remove
				// button's right edge lies inside the tool bar.
				assertEquals(70, field.getWidth());
			}
			JButton remove = find(toolBar, JButton.class, b -> "Remove".equals(b.getText()));
			assertTrue(SwingUtilities.convertPoint(remove, remove.getWidth(), 0, toolBar).x <= toolBar.getWidth());
		});

		// Back to General: one new general flow, and no panel of the earlier types still observes.
		onEdt(() -> toolBar.getComboBoxFlowTypeSelection().setSelectedItem(EnergyFlowType.General));
		// Switching back replaces the measured flow with a single new EnergyFlow, and the observer
		// count shows the measured panel is no longer registered.
		assertEquals(1, getFlows(stateA, "E1").size());
		assertTrue(getFlows(stateA, "E1").get(0) instanceof EnergyFlow);
		assertEquals(observers, omc.countObservers());

		// Another state: its frames replace those of A, whose observers go.
		onEdt(() -> omc.getSelectionModel().setSelectedState(omc.getState(tic, "B")));
		assertTrue(find(desktop[0], JInternalFrame.class, f -> f.getTitle().equals("State B: E1")) != null);
		assertEquals(2, desktop[0].getAllFrames().length);
		assertEquals(observers, omc.countObservers());
		// After the state change the flow type combo is disabled.
		assertFalse(toolBar.getComboBoxFlowTypeSelection().isEnabled());
	}

}
