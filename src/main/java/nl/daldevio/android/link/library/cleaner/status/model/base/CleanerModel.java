package nl.daldevio.android.link.library.cleaner.status.model.base;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import nl.daldevio.android.link.library.cleaner.config.sound.SoundModeEnum;
import nl.daldevio.android.link.library.cleaner.control.program.ProgramEnum;
import nl.daldevio.android.link.library.cleaner.status.faults.FaultTypeEnum;

/**
 * A cleaner's state as the cleaner API reports it. Serializable, so screens can hand it on in a
 * Bundle or an Intent; a field the reply leaves out stays null (0 for the battery).
 */
public class CleanerModel implements Serializable {

    @JsonProperty("status")
    private CleanerStatusEnum cleanerStatus;

    @JsonProperty("battery")
    private int batteryPercentage;

    @JsonProperty("program")
    private ProgramEnum program;

    @JsonProperty("sound")
    private SoundModeEnum soundSetting;

    @JsonProperty("faults")
    private List<FaultTypeEnum> faults;

    @JsonProperty("uvLight")
    private String uvLightMode;

    public CleanerStatusEnum getCleanerStatus() {
        return cleanerStatus;
    }

    public void setCleanerStatus(CleanerStatusEnum cleanerStatus) {
        this.cleanerStatus = cleanerStatus;
    }

    public int getBatteryPercentage() {
        return batteryPercentage;
    }

    public ProgramEnum getProgram() {
        return program;
    }

    public void setProgram(ProgramEnum program) {
        this.program = program;
    }

    public SoundModeEnum getSoundSetting() {
        return soundSetting;
    }

    public List<FaultTypeEnum> getFaults() {
        return faults;
    }

    public String getUvLightMode() {
        return uvLightMode;
    }
}
