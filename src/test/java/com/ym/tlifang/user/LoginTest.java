/*
 * Drives UserService.loginUser and checks what a login leaves behind. That covers signed access
 * and refresh tokens, Redis entries for the token and the cached user, the login count and a login
 * record in the database, and an IM token. Each test makes a user with newUser and logs in through
 * the login helper, varying account, password, area code, third-party user and platform. Failed
 * logins are checked to leave no record and no token key.
 */
package com.ym.tlifang.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.model.user.LoginModel;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.util.JwtUtil;
import com.ym.tlifang.wechat.ThirdUser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** UserService.loginUser. */
public class LoginTest extends UserTestBase {

    /**
     * One day in milliseconds, used for the expiry checks.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private ResultModel login(String account, String password, String areaCode, ThirdUser thirdUser, String platform) throws Exception {
        LoginModel model = new LoginModel();
        model.setAccount(account);
        model.setPassword(password);
        model.setAreaCode(areaCode);
        model.setPushToken("push-" + account);
        return dubbo(UserService.class).loginUser(model, thirdUser, platform, "127.0.0.1", null, "US");
    }

    /**
     * verify throws if the signature made with HMAC256 and JwtUtil.SECRET or the expiry does not
     * hold, which fails the test.
     */
    private DecodedJWT verify(String token) {
        return JWT.require(Algorithm.HMAC256(JwtUtil.SECRET)).build().verify(token);
    }

    private int records(Long userId) {
        return jdbc.queryForObject("select count(*) from tlf_login_record where user_id = ?", Integer.class, userId);
    }

    /**
     * A mobile login with platform "2" and no area code succeeds. It sets the tokens, Redis keys,
     * user columns and login record checked below.
     */
    @Test
    public void loginIssuesTokensAndRecordsIt() throws Exception {
        User user = newUser("secret", "86");
        Long id = user.getId();
        ResultModel result = login(user.getMobile(), "secret", null, null, "2");
        assertEquals(ResultStatus.SUCCESS.getCode(), result.getCode());
        TokenModel model = (TokenModel) result.getData();
        assertEquals(id, model.getUserId());
        assertNull(model.getThirdUser());
        assertNull(model.getUser().getManager());

        long now = System.currentTimeMillis();
        DecodedJWT access = verify(model.getToken());
        assertEquals(id.toString(), access.getSubject());
        assertEquals(id, access.getClaim("userId").asLong());
        assertNotNull(access.getClaim("uuid").asString());
        // The access token expires 30 days from now, within one minute.
        assertTrue(Math.abs(access.getExpiresAt().getTime() - now - 30 * DAY) < 60000);
        DecodedJWT refresh = verify(model.getRefreshToken());
        assertEquals("refresh", refresh.getClaim("type").asString());
        assertEquals(access.getClaim("uuid").asString(), refresh.getClaim("uuid").asString());
        // The refresh token shares the access token's uuid and expires 45 days from now.
        assertTrue(Math.abs(refresh.getExpiresAt().getTime() - now - 45 * DAY) < 60000);

        // token_<platform>_<id> maps to the token and the token maps back to the id. The TTL is at
        // least 719 whole hours, just under the 720 in 30 days.
        assertEquals(model.getToken(), redis.opsForValue().get("token_2_" + id));
        assertEquals(id.toString(), redis.opsForValue().get(model.getToken()));
        assertTrue(redis.getExpire(model.getToken(), TimeUnit.HOURS) >= 719);
        // The cached user is JSON, with loginCount 1 after the first login.
        Map cached = new ObjectMapper().readValue(redis.opsForValue().get("user_" + id), Map.class);
        assertEquals(user.getName(), cached.get("name"));
        assertEquals(1, cached.get("loginCount"));
        assertTrue(redis.getExpire("user_" + id, TimeUnit.HOURS) >= 719);

        Map<String, Object> row = jdbc.queryForMap("select login_count, last_login_ip, push_token from tlf_user where id = ?", id);
        assertEquals(1, ((Number) row.get("login_count")).intValue());
        assertEquals("127.0.0.1", row.get("last_login_ip"));
        assertEquals("push-" + user.getMobile(), row.get("push_token"));
        Map<String, Object> record = jdbc.queryForMap("select login_ip, platform, login_date from tlf_login_record where user_id = ?", id);
        assertEquals("127.0.0.1", record.get("login_ip"));
        assertEquals(2, ((Number) record.get("platform")).intValue());
        assertNotNull(record.get("login_date"));

        // The IM token's first dot-separated part is Base64url-decoded and must start with
        // tlifang-app, the user id and the platform 2.
        String im = new String(Base64.getUrlDecoder().decode(model.getImToken().split("\\.")[0]), StandardCharsets.UTF_8);
        assertTrue(im, im.startsWith("tlifang-app:" + id + ":2:"));
    }

    /**
     * Two logins with no platform both store under token_1_, and the second token replaces the
     * first. Both logins are recorded and login_count reaches 2.
     */
    @Test
    public void loginAgainReplacesThePlatformToken() throws Exception {
        User user = newUser("secret", "86");
        TokenModel first = (TokenModel) login(user.getEmail(), "secret", "86", null, null).getData();
        TokenModel second = (TokenModel) login(user.getEmail(), "secret", "86", null, null).getData();
        assertEquals(second.getToken(), redis.opsForValue().get("token_1_" + user.getId()));
        assertTrue(!first.getToken().equals(second.getToken()));
        assertEquals(2, records(user.getId()));
        assertEquals(Integer.valueOf(2), jdbc.queryForObject("select login_count from tlf_user where id = ?", Integer.class, user.getId()));
    }

    /**
     * A wrong password gives PASSWORD_ERROR, with no login record and no token key written.
     */
    @Test
    public void wrongPasswordIsRefused() throws Exception {
        User user = newUser("secret", "86");
        assertEquals(ResultStatus.PASSWORD_ERROR.getCode(), login(user.getMobile(), "other", "86", null, "1").getCode());
        assertEquals(0, records(user.getId()));
        assertNull(redis.opsForValue().get("token_1_" + user.getId()));
    }

    /**
     * An unknown account gives ACCOUNT_NO_EXIST, and so does an existing mobile with the wrong
     * area code.
     */
    @Test
    public void unknownAccountIsRefused() throws Exception {
        assertEquals(ResultStatus.ACCOUNT_NO_EXIST.getCode(), login(unique("nobody"), "secret", null, null, "1").getCode());
        User user = newUser("secret", "86");
        // a mobile is found only with its own area code
        assertEquals(ResultStatus.ACCOUNT_NO_EXIST.getCode(), login(user.getMobile(), "secret", "1", null, "1").getCode());
    }

    /**
     * For a user made with area code 1, an email login without an area code gives ARED_CODE, and
     * with "1" it succeeds.
     */
    @Test
    public void emailLoginChecksTheAreaCode() throws Exception {
        User user = newUser("secret", "1");
        assertEquals(ResultStatus.ARED_CODE.getCode(), login(user.getEmail(), "secret", null, null, "1").getCode());
        assertEquals(ResultStatus.SUCCESS.getCode(), login(user.getEmail(), "secret", "1", null, "1").getCode());
    }

    /**
     * A third-party user with a null password logs in, and the token model returns the same union
     * id.
     */
    @Test
    public void weChatLoginSkipsThePasswordCheck() throws Exception {
        User user = newUser("secret", "86");
        ThirdUser thirdUser = new ThirdUser();
        thirdUser.setUnionId(unique("union"));
        thirdUser.setUserId(user.getId());
        ResultModel result = login(user.getMobile(), null, null, thirdUser, "1");
        assertEquals(ResultStatus.SUCCESS.getCode(), result.getCode());
        assertEquals(thirdUser.getUnionId(), ((TokenModel) result.getData()).getThirdUser().getUnionId());
    }

    /**
     * A current company set on the user needs a member row with status "1". Before that row exists
     * the login gives COMPANYMEMBERS_NO_EXIST; afterwards it succeeds with manager "2" taken from
     * the row.
     */
    @Test
    public void currentCompanyNeedsAnAdoptedMembership() throws Exception {
        User user = newUser("secret", "86");
        // nanoTime serves as a company id that has no member rows yet.
        long companyId = System.nanoTime();
        user.setCurrentCompany(companyId);
        dubbo(UserService.class).save(user);
        assertEquals(ResultStatus.COMPANYMEMBERS_NO_EXIST.getCode(), login(user.getMobile(), "secret", "86", null, "1").getCode());

        jdbc.update("insert into tlf_company_member_info (company_id, user_id, status, manager, del_flag, create_date) values (?, ?, '1', '2', 0, now())",
                companyId, user.getId());
        ResultModel result = login(user.getMobile(), "secret", "86", null, "1");
        assertEquals(ResultStatus.SUCCESS.getCode(), result.getCode());
        assertEquals("2", ((TokenModel) result.getData()).getUser().getManager());
    }
}
