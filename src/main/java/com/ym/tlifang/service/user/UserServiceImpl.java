/*
 * Handles user lookup, password login, IM account sync and SMS code checks, exposed over Dubbo
 * with a long timeout. loginUser drives the main path: it finds the user by account and area code,
 * checks the password and company membership, then updates and saves the user and logs the login.
 * After that it issues JWT access and refresh tokens, caches the token and a user snapshot in
 * Redis, and fetches an IM token. queryThings gathers four pending-item counts from other
 * services.
 */
package com.ym.tlifang.service.user;

import cn.hutool.core.lang.UUID;

import com.alibaba.dubbo.config.annotation.Service;
import com.wecloud.im.sdk.WecloudIm;
import com.wecloud.im.sdk.model.Token;
import com.ym.tlifang.Constants;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.dao.user.UserDao;
import com.ym.tlifang.model.user.LoginModel;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.approval.ApprovalUserApplyService;
import com.ym.tlifang.service.company.CompanyMemberInfoService;
import com.ym.tlifang.service.meeting.MeetingMemberService;
import com.ym.tlifang.service.proclamation.ProclamationRemindService;
import com.ym.tlifang.service.workreport.WorkReportService;
import com.ym.tlifang.user.LoginRecord;
import com.ym.tlifang.user.TokenModel;
import com.ym.tlifang.user.User;
import com.ym.tlifang.util.JsonUtil;
import com.ym.tlifang.util.JwtUtil;
import com.ym.tlifang.util.PasswordEncoder;
import com.ym.tlifang.util.StringUtils;
import com.ym.tlifang.wechat.ThirdUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = UserService.class, timeout = 1000000, retries = -1)
public class UserServiceImpl extends AbstractBaseService<User, UserDao>implements UserService{

    @Autowired
    private MeetingMemberService meetingMemberService;
    @Autowired
    private WorkReportService workReportService;
    @Autowired
    private ApprovalUserApplyService approvalUserApplyService;
    @Autowired
    private ProclamationRemindService proclamationRemindService;
    @Autowired
    private LoginRecordService loginRecordService;
    @Autowired
    private StringRedisTemplate redis;
    @Autowired
    private CompanyMemberInfoService companyMemberInfoService;
    @Autowired
    private WecloudIm wecloudIm;

    @Override
    public User findByMobile(String mobile) {
        return dao.findByMobile(mobile);
    }

    @Override
    public User save(User entity) {
        return dao.save(entity);
    }

    @Override
    public User findByEmailOrMobile(String account,String areaCode) {
        // The one account string is matched against both email and mobile, together with the area
        // code.
        return dao.findByEmailOrMobileAndAreaCode(account,account,areaCode);
    }

    @Override
    public User findById(Long userId) {
        return dao.findById(userId);
    }

    @Override
    public User findOne(Long userId) {
        return dao.findOne(userId);
    }

    @Override
    public User findByMongodbId(String mongodbId) {
        return dao.findByMongodbId(mongodbId);
    }

    @Override
    public List<Map> queryThings(User user, Long companyId) {
        // Builds four {type, count} maps in the fixed order meeting, workReport, approval,
        // proclamation, with each count scoped to the given company and user.
        List<Map> mapList = new ArrayList<>();
        int meetingCount = meetingMemberService.getMyNotEndMeetingCount(companyId,user.getId());
        Map meetingMap = new HashMap<>(2);
        meetingMap.put("type", "meeting");
        meetingMap.put("count", meetingCount);
        mapList.add(meetingMap);
        int workReportCount = workReportService.countByCompanyIdAndReceiveIdAndSendOutTrueAndLookedFalseAndDelFlagFalse(companyId, user.getId());
        Map workReportMap = new HashMap<>(2);
        workReportMap.put("type", "workReport");
        workReportMap.put("count", workReportCount);
        mapList.add(workReportMap);
        // Approvals are counted across both the applyDoing and applyTurnBatch statuses.
        int approvalCount = approvalUserApplyService.findApprovalByParamsCount(user.getId(), companyId, Constants.ApplyStatus.applyDoing.getType(), Constants.ApplyStatus.applyTurnBatch.getType());
        Map approvalMap = new HashMap<>(2);
        approvalMap.put("type", "approval");
        approvalMap.put("count", approvalCount);
        mapList.add(approvalMap);
        int proclamationCount = proclamationRemindService.countByProclamations(user.getId(), companyId);
        Map proclamationMap = new HashMap<>(2);
        proclamationMap.put("type", "proclamation");
        proclamationMap.put("count", proclamationCount);
        mapList.add(proclamationMap);
        return mapList;
    }

    @Override
    public ResultModel loginUser(LoginModel loginModel, ThirdUser thirdUser, String platform, String loginIp,String pushToken,String languageType) throws IOException {
        if (loginModel.getAreaCode() == null){
            // A missing area code defaults to the China code before lookup, so accounts stored
            // under another code only match when the client sends that code.
            loginModel.setAreaCode(Constants.CHINAAREACODE);
        }
        User preUser = findByEmailOrMobile(loginModel.getAccount(),loginModel.getAreaCode());
        if (preUser == null) {
            return ResultModel.error(ResultStatus.ACCOUNT_NO_EXIST,languageType);
        }
        // 密码检测
        // 如果是使用第三方登录， 则不需要检测密码
        if (loginModel != null && thirdUser == null) {
            // Hashes are compared, never plaintext: the input is encrypted with the fixed salt and
            // must equal the stored password string exactly.
            String encryptPassword = PasswordEncoder.encrypt(loginModel.getPassword(), "PASSWORD_SALT_PLACEHOLDER");
            if (!preUser.getPassword().equals(encryptPassword)) {
                return ResultModel.error(ResultStatus.PASSWORD_ERROR,languageType);
            }
            //区号
            if (!preUser.getAreaCode().equals(loginModel.getAreaCode())) {
                return ResultModel.error(ResultStatus.ARED_CODE,languageType);
            }
        }

        // 校验用户在当前企业中的成员身份

        if (!StringUtils.isEmpty(preUser.getCurrentCompany())){
            // Only users with a current company are checked. The manager value of an approved
            // membership both proves membership and is copied onto the user, so it appears in the
            // cached snapshot and the response.
            String manager = companyMemberInfoService.findManagerByCompanyIdAndUserIdAndStatus(preUser.getCurrentCompany(),preUser.getId(),Constants.AuditStatus.adopt.getType());
            if (StringUtils.isEmpty(manager)){
                return ResultModel.error(ResultStatus.COMPANYMEMBERS_NO_EXIST,languageType);
            }else {
                preUser.setManager(manager);
            }
        }

        preUser.setLastLoginIp(loginIp);
        // The login count and push token change only after every check passes, so failed attempts
        // leave the user row untouched.
        preUser.setLoginCount(preUser.getLoginCount() + 1);
        preUser.setPushToken(StringUtils.isNullStr(loginModel.getPushToken()));
        save(preUser);

        // platform is a numeric string. An empty one stores a null platform here, while the token
        // key and the IM call below default it to 1.
        LoginRecord loginRecord = new LoginRecord(preUser.getId(),preUser.getLastLoginIp(), new Date(),"中国/福建/厦门/XX/电信/",StringUtils.isEmpty(platform)?null:Integer.parseInt(platform));
        loginRecordService.save(loginRecord);
        // The random uuid in the claims makes each login's token differ, even for the same user.
        String uuid = UUID.randomUUID().toString();
        Map claims = new HashMap<>(10);
        claims.put("userId", preUser.getId());
        claims.put("uuid", uuid);

        // 2592000000 equals 30 days in milliseconds, matching the 720-hour Redis expiry set below.
        String token = JwtUtil.getToken(claims, 2592000000L, preUser.getId() + "");

        // There is one key per platform and user: platform "2" and user 15 give token_2_15. A new
        // login on that platform replaces the stored token while other platforms keep theirs.
        String tokenKey = "token_" + (StringUtils.isEmpty(platform) ? "1" : platform) + "_" + preUser.getId().toString();

        // 清除原有key值
        redis.delete(tokenKey);
        // This entry is written without a TTL, unlike the two entries below.
        redis.boundValueOps(tokenKey).set(token);

        // The token itself is the key, mapping back to the user id for 720 hours, which is 30
        // days.
        redis.boundValueOps(token).set(preUser.getId().toString(), 720L, TimeUnit.HOURS);
        // 保存一份用户信息到redis
        redis.boundValueOps("user_" + preUser.getId()).set(JsonUtil.jackson.writeValueAsString(preUser), 720L, TimeUnit.HOURS);

        // 刷新用的token
        claims.put("type",Constants.TokenType.refreshToken.getType());
        // The refresh token reuses the same claims plus the type entry, so it shares userId and
        // uuid with the access token. 3888000000 is 45 days in milliseconds.
        String refreshToken = JwtUtil.getToken(claims, 3888000000L, preUser.getId() + "");
        TokenModel model = new TokenModel(preUser.getId(), token,refreshToken);
        model.setUser(preUser);
        model.setThirdUser(thirdUser);

        // The IM token is fetched last, so an exception here fails the call after the user, the
        // login record and the Redis entries have already been written.
        Token wecloudToken = wecloudIm.getToken(preUser.getId()+"",preUser.getName(),preUser.getAvatar(),StringUtils.isEmpty(platform)? 1:Integer.parseInt(platform));
        model.setImToken(wecloudToken.getToken());
        return ResultModel.suc(model,languageType);
    }

    @Override
    public Boolean registerUserToWecloud(User user) {
        // 注册用户并设置昵称
        wecloudIm.registerUser(String.valueOf(user.getId()),user.getAvatar(),user.getName());
        // Always returns true once the call returns; any failure surfaces only as an exception
        // from wecloudIm.
        return true;
    }
    @Override
    public Boolean syncUserToWecloud(User user){
        // Pushes the current name and avatar under the user id string, returning true in the same
        // way as registration.
        wecloudIm.modifyUser(user.getId()+"",user.getName(),user.getAvatar());
        return true;
    }

    @Override
    public ResultModel checkSmsCode(String smsCode, Integer type, String mobile,String languageType) {
        // Codes are stored under SMSCODE + mobile + "_" + type, so a code sent for one type does
        // not satisfy a check for another.
        String userSmsCode = redis.boundValueOps(Constants.SMSCODE + mobile + "_" + type).get();
        if (StringUtils.isEmpty(userSmsCode)) {
            return ResultModel.error(ResultStatus.SMSCODE_NO_EXIST,languageType);
        }

        if (!userSmsCode.equals(smsCode)) {
            return ResultModel.error(ResultStatus.SMSCODE_ERROR,languageType);
        }
        // null signals that the code matched; every non-null result is an error ResultModel.
        return null;
    }

}
