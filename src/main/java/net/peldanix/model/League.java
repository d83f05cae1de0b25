/*
 * Holds a competition's id and name as two strings. Each setter overwrites its field without
 * checks, and each getter returns null until its setter has been called.
 */
package net.peldanix.model;

/**
 * Plain holder filled through setters rather than Gson names.
 */
public class League {
    private String competitionID;
    private String competitionName;

    public void setCompetitionID(String competitionID) {
        this.competitionID = competitionID;
    }

    public void setCompetitionName(String competitionName) {
        this.competitionName = competitionName;
    }
    public String getCompetitionID() {
        return competitionID;
    }

    public String getCompetitionName() {
        return competitionName;
    }
}
