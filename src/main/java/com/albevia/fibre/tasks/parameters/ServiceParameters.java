/*
 * Empty base type for service parameters; subclasses add their own values.
 */
package com.albevia.fibre.tasks.parameters;

public class ServiceParameters {

    /** Constructor */
    public ServiceParameters() {
    }

}
