/*
 * Exercises the lookups of ThirdUserService. Each test saves a real user with newUser and binds a
 * ThirdUser row to it under a unique union id. It then queries by union id and type, and by user
 * id. Only rows whose delete flag is false are found, so a binding saved already deleted behaves
 * like no binding at all.
 */
package com.ym.tlifang.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ym.tlifang.service.wechat.ThirdUserService;
import com.ym.tlifang.wechat.ThirdUser;

import org.junit.Test;

/** WeChat accounts through ThirdUserService. */
public class ThirdUserTest extends UserTestBase {

    @Test
    public void boundAccountIsFoundByUnionIdAndType() {
        ThirdUserService service = dubbo(ThirdUserService.class);
        User user = newUser("secret", "86");
        ThirdUser thirdUser = new ThirdUser();
        thirdUser.setUnionId(unique("union"));
        thirdUser.setType(1L);
        thirdUser.setUserId(user.getId());
        thirdUser = service.save(thirdUser);
        assertEquals(user.getId(), jdbc.queryForObject("select user_id from tlf_third_user where id = ?", Long.class, thirdUser.getId()));

        // The type is part of the lookup, so the same union id asked for with type 2 gives null.
        assertEquals(thirdUser.getId(), service.findByUnionIdAndTypeAndDelFlagFalse(thirdUser.getUnionId(), 1L).getId());
        assertNull(service.findByUnionIdAndTypeAndDelFlagFalse(thirdUser.getUnionId(), 2L));
        // Answers true once the user has at least one binding that is not deleted.
        assertTrue(service.countByUserIdAndDelFlagFalse(user.getId()));
    }

    @Test
    public void deletedOrMissingBindingIsNotFound() {
        ThirdUserService service = dubbo(ThirdUserService.class);
        User user = newUser("secret", "86");
        // This is checked before anything is saved, so the false result at the end comes from the
        // delete flag and not from a missing row.
        assertFalse(service.countByUserIdAndDelFlagFalse(user.getId()));
        ThirdUser thirdUser = new ThirdUser();
        thirdUser.setUnionId(unique("union"));
        thirdUser.setType(1L);
        thirdUser.setUserId(user.getId());
        thirdUser.setDelFlag(true);
        service.save(thirdUser);
        assertNull(service.findByUnionIdAndTypeAndDelFlagFalse(thirdUser.getUnionId(), 1L));
        assertFalse(service.countByUserIdAndDelFlagFalse(user.getId()));
    }
}
