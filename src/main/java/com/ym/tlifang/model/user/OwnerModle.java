package com.ym.tlifang.model.user;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The owner of a project as shown with it: id, name, avatar and its type in the project.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OwnerModle implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String avatar;

    private String type;
}
