package energy.schedule;

import energy.schedule.gui.ScheduleApplicationFrame;

/**
 * The is the Schedule application class, wich starts the graphical window.
 */
public class ApplicationSchedule {
	/**
	 * Created when the class loads, so getInstance always returns this one object.
	 */
	private static final ApplicationSchedule APPLICATION_INSTANCE = new ApplicationSchedule();
	
	private ScheduleApplicationFrame mainWindow;
	
	private ApplicationSchedule() {
		// Private constructor, only the static instance needs to be created.
	}

	/**
	 * The "main-method" starts the graphical window, if it is not yet created.
	 * 
	 * @param args Arguments from the command line (are ignored).
	 */
	public static void main(String[] args) {
		ApplicationSchedule.getInstance().getScheduleApplicationFrame();
	}
	
	public static ApplicationSchedule getInstance() {
		return APPLICATION_INSTANCE;
	}
	
	public ScheduleApplicationFrame getScheduleApplicationFrame() {
		// The frame is built on first request and reused afterwards, unless
		// setScheduleApplicationFrame replaced it.
		if (mainWindow == null) {
			mainWindow = new ScheduleApplicationFrame();
		}
		return mainWindow;
	}
	
	public void setScheduleApplicationFrame(ScheduleApplicationFrame newFrame) {
		// Setting null makes the next getScheduleApplicationFrame call build a new frame.
		this.mainWindow = newFrame;
	}
	
}
