/*
 * Callback for when the user picks an operator.
 */
package com.velvilix.roadwaystravel.operator.listeners;

import com.velvilix.roadwaystravel.operator.DTOs.OperatorDTO;

public interface OperatorSelectedListener {
    void onOperatorSelected(OperatorDTO.OperatorsBean operatorBean, boolean b);
}
