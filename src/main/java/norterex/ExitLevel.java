package norterex;

/**
 * How strongly an open window objects to the application exiting right now; the
 * {@link FrameManager} asks the user to confirm when any window reports more than {@link #NONE}.
 */
public enum ExitLevel {
    /** Nothing would be lost by exiting. */
    NONE(0),
    /** Background processes are running and would be stopped. */
    PROCESSES(1),
    /** The window holds unsaved changes that would be lost. */
    UNSAVED_CHANGES(2);

    private final int level;

    ExitLevel(int level) {
        this.level = level;
    }

    /**
     * @return the severity; a higher value wins when several windows object
     */
    public int getLevel() {
        return level;
    }
}
