/*
 * Serializable data holder for one user in a day's attendance exception list.
 */
package com.ym.tlifang.model.attendance;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A user of the day's exception list, with the reasons.
 */
@Data
@NoArgsConstructor
public class DayCountDetailModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String avatar;

    private String department;

    private List<String> reason;

    /**
     * Sets only name, avatar and department. reason stays null until a list is set, so readers
     * must handle null.
     */
    public DayCountDetailModel(String name, String avatar, String department) {
        this.name = name;
        this.avatar = avatar;
        this.department = department;
    }
}
