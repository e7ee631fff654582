/*
 * Callback receiving the RiskAssessmentValue that was selected.
 */
package com.albevia.fibre.listeners;

import com.albevia.fibre.dbobjects.RiskAssessmentValue;

public interface SelectRiskAssessmentValueListener2 {
    public void listen(RiskAssessmentValue v);
}
