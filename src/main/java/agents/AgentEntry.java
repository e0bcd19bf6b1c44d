package agents;

/**
 * A sales agent from the server's agent message: the country it serves (name, and the same text
 * as country), and its phone number.
 */
public class AgentEntry {
    public String name;
    public String phone;
    public String country;
}
