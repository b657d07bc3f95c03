package com.ym.tlifang.model.company;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * The users to add to and to remove from a department.
 */
@Data
public class DepartmentAddDelModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Long> addUserIds;

    private List<Long> delUserIds;
}
