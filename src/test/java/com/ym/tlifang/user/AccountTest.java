/*
 * Checks user lookup and saving, home badge counts, registration and sync calls, and SMS code
 * checking through UserService. Users come from newUser with a password and area code. SMS codes
 * are written straight into Redis under the key that checkSmsCode reads.
 */
package com.ym.tlifang.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.service.user.UserService;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Accounts, home badges, IM sync and SMS codes through UserService. */
public class AccountTest extends UserTestBase {

    /**
     * A saved user is found by id, mobile, mongodb id, and email or mobile. A rename saved through
     * the service is read back.
     */
    @Test
    public void savedUserIsFoundByEachKey() {
        User user = newUser("secret", "86");
        UserService service = dubbo(UserService.class);
        assertEquals(user.getName(), jdbc.queryForObject("select name from tlf_user where id = ?", String.class, user.getId()));
        assertEquals(user.getName(), service.findById(user.getId()).getName());
        assertEquals(user.getId(), service.findOne(user.getId()).getId());
        assertEquals(user.getId(), service.findByMobile(user.getMobile()).getId());
        assertEquals(user.getId(), service.findByMongodbId(user.getMongodbId()).getId());
        assertEquals(user.getId(), service.findByEmailOrMobile(user.getMobile(), "86").getId());
        // an email is found whatever the area code, a mobile only with its own
        assertEquals(user.getId(), service.findByEmailOrMobile(user.getEmail(), "44").getId());
        // The same mobile with area code 44 instead of 86 finds nobody.
        assertNull(service.findByEmailOrMobile(user.getMobile(), "44"));

        user.setName("renamed");
        service.save(user);
        assertEquals("renamed", service.findById(user.getId()).getName());
    }

    @Test
    public void unknownUserIsNull() {
        assertNull(dubbo(UserService.class).findById(-1L));
        assertNull(dubbo(UserService.class).findByMobile(unique("none")));
    }

    /**
     * queryThings returns four maps in a fixed order, each with a type and a count, and every
     * count is zero for a fresh user.
     */
    @Test
    public void homeBadgesOfANewUserAreZero() {
        User user = newUser("secret", "86");
        List<Map> things = dubbo(UserService.class).queryThings(user, System.nanoTime());
        assertEquals(4, things.size());
        String[] types = {"meeting", "workReport", "approval", "proclamation"};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], things.get(i).get("type"));
            assertEquals(0, ((Number) things.get(i).get("count")).intValue());
        }
    }

    /**
     * Both registration and sync return true, for a new user and again after a rename.
     */
    @Test
    public void wecloudRegistrationAndSyncAnswerTrue() {
        User user = newUser("secret", "86");
        assertTrue(dubbo(UserService.class).registerUserToWecloud(user));
        user.setName("renamed");
        assertTrue(dubbo(UserService.class).syncUserToWecloud(user));
    }

    /**
     * checkSmsCode reads the key smscode_<mobile>_<type>. No key gives SMSCODE_NO_EXIST and a
     * different code gives SMSCODE_ERROR. A match returns null instead of a result.
     */
    @Test
    public void smsCodeIsCheckedAgainstRedis() {
        UserService service = dubbo(UserService.class);
        String mobile = unique("1");
        assertEquals(ResultStatus.SMSCODE_NO_EXIST.getCode(), service.checkSmsCode("1234", 1, mobile, "US").getCode());
        redis.opsForValue().set("smscode_" + mobile + "_1", "1234");
        assertEquals(ResultStatus.SMSCODE_ERROR.getCode(), service.checkSmsCode("9999", 1, mobile, "US").getCode());
        // Type 2 looks under another key, so the stored code is not found.
        assertEquals(ResultStatus.SMSCODE_NO_EXIST.getCode(), service.checkSmsCode("1234", 2, mobile, "US").getCode());
        assertNull(service.checkSmsCode("1234", 1, mobile, "US"));
    }
}
