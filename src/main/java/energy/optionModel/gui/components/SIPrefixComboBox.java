/*
 * Offers the SI prefixes of EnergyUnitFactorPrefixSI in a compact combo box. The model holds one
 * SIPrefixComboElement per enum constant in reverse declaration order; popup rows show each
 * element's tooltip, and an action listener copies the selected element's tooltip to the box.
 * setEnergyUnitFactorPrefixSI and getEnergyUnitFactorPrefixSI translate between enum constants and
 * model elements, and the box starts on NONE_0.
 */
package energy.optionModel.gui.components;

import energy.optionModel.EnergyUnitFactorPrefixSI;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

public class SIPrefixComboBox extends JComboBox<SIPrefixComboElement>
{
	private static final long serialVersionUID = -7112125503168458506L;
	
	private DefaultComboBoxModel<SIPrefixComboElement> myComboBoxModel;

	public SIPrefixComboBox()
	{
		super();
		this.initialize();
	}

	private void initialize()
	{
		// This first call builds the model; later calls return the same instance.
		this.setModel(getComboBoxModel());
		this.setPreferredSize(new Dimension(50, 26));
		this.setFont(new Font("Dialog", Font.BOLD, 12));
		// Right-to-left orientation right-aligns the prefix symbol in the box.
		this.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		this.setBorder(BorderFactory.createEmptyBorder());
		// One row per prefix, so the popup lists them all without scrolling.
		this.setMaximumRowCount(getComboBoxModel().getSize());

		// A selection change in the model makes JComboBox fire an action event, so the initial
		// NONE_0 selection at the end of initialize also sets this tooltip.
		this.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				@SuppressWarnings("rawtypes")
				JComboBox combo = (JComboBox) ae.getSource();
				SIPrefixComboElement selected = (SIPrefixComboElement) combo.getSelectedItem();
				combo.setToolTipText(selected.getToolTipText());
			}
		});

		this.setRenderer(new DefaultListCellRenderer()
		{
			private static final long serialVersionUID = 2495037745325351308L;

			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus)
			{
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

				SIPrefixComboElement currentValue = (SIPrefixComboElement) value;

				// Each popup row carries its own element's tooltip while hovered.
				this.setToolTipText(currentValue.getToolTipText());
				return this;
			}
		});
		
		// Anfangs-Einheit
		this.setEnergyUnitFactorPrefixSI(EnergyUnitFactorPrefixSI.NONE_0);
	}
	
	/**
	 * Matches by identity; a prefix with no element leaves the selection unchanged.
	 */
	public void setEnergyUnitFactorPrefixSI(EnergyUnitFactorPrefixSI energyUnitFactorPrefixSI)
	{
		DefaultComboBoxModel<SIPrefixComboElement> comboModel = getComboBoxModel();
		for (int i = 0; i < comboModel.getSize(); i++)
		{
			SIPrefixComboElement element = comboModel.getElementAt(i);
			if( element.getEnergyUnitFactorPrefixSI() == energyUnitFactorPrefixSI )
			{
				getComboBoxModel().setSelectedItem(element);
				break;
			}
		}
	}
	
	public EnergyUnitFactorPrefixSI getEnergyUnitFactorPrefixSI()
	{
		// Throws NullPointerException if the selection is cleared; initialize always selects
		// NONE_0 first.
		return ((SIPrefixComboElement)getComboBoxModel().getSelectedItem()).getEnergyUnitFactorPrefixSI();
	}	
	
	private DefaultComboBoxModel<SIPrefixComboElement> getComboBoxModel()
	{
		if (this.myComboBoxModel == null)
		{
			myComboBoxModel = new DefaultComboBoxModel<SIPrefixComboElement>();
			EnergyUnitFactorPrefixSI[] siPrefixes = EnergyUnitFactorPrefixSI.values();
			
			// Counting down puts the last declared constant at the top of the list.
			for( int i = siPrefixes.length - 1; i >= 0; i-- )
			{
				myComboBoxModel.addElement( new SIPrefixComboElement(siPrefixes[i]));
			}
			
		}
		return this.myComboBoxModel;
	}
}
