/*
 * Pairs a fixed name with an on/off flag; the flag can be changed after construction but the name
 * cannot.
 */
package com.norritec.data;

public class NamedToggle
{
    private String name;
    private boolean enabled;

    public NamedToggle(String name, boolean enabled)
    {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() { return name; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
