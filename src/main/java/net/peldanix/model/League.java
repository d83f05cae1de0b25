package net.peldanix.model;

/**
 * Plain holder filled through setters rather than Gson names; the competitonName spelling is part
 * of its accessor names.
 */
public class League {
    private String competitionID;
    private String competitonName;

    public void setCompetitionID(String competitionID) {
        this.competitionID = competitionID;
    }

    public void setCompetitonName(String competitonName) {
        this.competitonName = competitonName;
    }
    public String getCompetitionID() {
        return competitionID;
    }

    public String getCompetitonName() {
        return competitonName;
    }
}
