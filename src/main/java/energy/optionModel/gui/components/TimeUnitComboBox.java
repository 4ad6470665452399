/*
 * Lets the user pick a TimeUnit in a compact combo box holding one TimeUnitComboElement per enum
 * constant in declaration order, starting at SECOND_S. The box's tooltip joins an optional
 * caller-set prefix with the selected element's tooltip; it is rebuilt by an action listener on
 * each selection and by setToolTipTextPrefix. Popup rows show only each element's own tooltip,
 * without the prefix.
 */
package energy.optionModel.gui.components;

import energy.optionModel.TimeUnit;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

public class TimeUnitComboBox extends JComboBox<TimeUnitComboElement>
{
	private static final long serialVersionUID = -7112125503168458506L;
	
	private DefaultComboBoxModel<TimeUnitComboElement> myComboBoxModel;
	/**
	 * Null until setToolTipTextPrefix is called; getToolTipPrefix maps null to "" so the tooltip
	 * never starts with "null".
	 */
	private String toolTipPrefix;

	public TimeUnitComboBox()
	{
		super();
		this.initialize();
	}

	private void initialize()
	{
		this.setModel(getComboBoxModel());
		this.setPreferredSize(new Dimension(55, 26));
		this.setFont(new Font("Dialog", Font.BOLD, 12));
		this.setBorder(BorderFactory.createEmptyBorder());
		// One row per unit, so the popup shows them all without scrolling.
		this.setMaximumRowCount(getComboBoxModel().getSize());

		this.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				@SuppressWarnings("rawtypes")
				JComboBox combo = (JComboBox) ae.getSource();
				TimeUnitComboElement selected = (TimeUnitComboElement) combo.getSelectedItem();
				// With prefix "Unit: " and an element whose value() reads "second, s", the tooltip
				// becomes "Unit: s - second".
				combo.setToolTipText(getToolTipPrefix() + selected.getToolTipText());
			}
		});

		this.setRenderer(new DefaultListCellRenderer()
		{
			private static final long serialVersionUID = 2495037745325351308L;

			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus)
			{
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

				TimeUnitComboElement currentValue = (TimeUnitComboElement) value;

				this.setToolTipText(currentValue.getToolTipText());
				return this;
			}
		});
		
		// Anfangs-Einheit
		this.setTimeUnit(TimeUnit.SECOND_S);
	}
	
	/**
	 * Matches by identity; a unit with no element leaves the selection unchanged.
	 */
	public void setTimeUnit(TimeUnit timeUnit)
	{
		for (int i = 0; i < getComboBoxModel().getSize(); i++)
		{
			TimeUnitComboElement element = getComboBoxModel().getElementAt(i);
			if( element.getTimeUnit() == timeUnit )
			{
				getComboBoxModel().setSelectedItem(element);
				break;
			}
		}
	}
	
	public TimeUnit getTimeUnit()
	{
		// Throws NullPointerException if the selection is cleared; initialize always selects
		// SECOND_S first.
		return ((TimeUnitComboElement)getComboBoxModel().getSelectedItem()).getTimeUnit();
	}	
	
	private DefaultComboBoxModel<TimeUnitComboElement> getComboBoxModel()
	{
		if (this.myComboBoxModel == null)
		{
			myComboBoxModel = new DefaultComboBoxModel<TimeUnitComboElement>();
			
			TimeUnit[] timeUnits = TimeUnit.values();
			for( int i = 0; i < timeUnits.length; i++)
			{
				myComboBoxModel.addElement( new TimeUnitComboElement(timeUnits[i]));
			}
			
		}
		return this.myComboBoxModel;
	}
	
	/**
	 * Applies the new prefix to the current selection at once instead of waiting for the next
	 * selection event; null restores the bare element tooltip.
	 */
	public void setToolTipTextPrefix(String newToolTipPrefix) {
		this.toolTipPrefix = newToolTipPrefix;
		TimeUnitComboElement selected = (TimeUnitComboElement)this.getSelectedItem();
		this.setToolTipText(this.getToolTipPrefix() + selected.getToolTipText());
	}
	
	private String getToolTipPrefix() {
		if (this.toolTipPrefix == null) return "";
		return this.toolTipPrefix;
	}
	
}
