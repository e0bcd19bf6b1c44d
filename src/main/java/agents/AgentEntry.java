package agents;

/**
 * A sales agent listed on the payment screens: the name shown, the phone to contact and the
 * country the agent serves.
 */
public class AgentEntry {
    public String name = "";
    public String phone = "";
    public String country = "";
}
