/*
 * Implementations apply a chosen risk assessment value using the given settings and return the
 * resulting DataUpdate.
 */
package com.albevia.fibre.interfaces;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.DataUpdate;
import com.albevia.fibre.dbobjects.RiskAssessmentValue;

public interface RiskAssessmentInterface {
    <S extends FibreSettings> DataUpdate updateRiskAssessment(S settings, RiskAssessmentValue rav);
}
