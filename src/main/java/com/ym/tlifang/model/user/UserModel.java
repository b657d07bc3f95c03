package com.ym.tlifang.model.user;

import com.ym.tlifang.user.User;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A user as shown beside other data: id, name and avatar.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String avatar;

    /** The model of the user, or null for no user. */
    public static UserModel getUserModel(User user) {
        if (user == null) {
            return null;
        }
        return new UserModel(user.getId(), user.getName(), user.getAvatar());
    }
}
