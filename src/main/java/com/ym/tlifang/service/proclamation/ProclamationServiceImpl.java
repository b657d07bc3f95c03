/*
 * Stores proclamations and drives their side effects on recipients and notices. updateDrafts
 * merges the non-empty fields of an incoming proclamation onto the stored one, adds and
 * soft-deletes reminds through ProclamationRemindService, saves, then notifies every recipient the
 * DAO lists. delPro soft-deletes a proclamation and then each of its live reminds.
 * addProclamationNotice handles a published proclamation of the company-news or transaction-notice
 * type. For it, each recipient other than the promulgator gets a notice record through
 * NoticeService and a push through XgPushService.
 */
package com.ym.tlifang.service.proclamation;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.Constants;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.dao.proclamation.ProclamationDao;
import com.ym.tlifang.proclamation.Proclamation;
import com.ym.tlifang.proclamation.ProclamationRemind;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.push.XgPushService;
import com.ym.tlifang.service.system.NoticeService;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.user.User;
import com.ym.tlifang.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = ProclamationService.class, timeout = 100000, retries = -1)
public class ProclamationServiceImpl extends AbstractBaseService<Proclamation, ProclamationDao> implements ProclamationService {

    /**
     * Used here to log failures from noticeService.saveSendNotice.
     */
    Logger logger = LoggerFactory.getLogger(ProclamationServiceImpl.class);

    @Autowired
    private ProclamationRemindService proclamationRemindService;

    @Autowired
    private NoticeService noticeService;

    @Autowired
    private UserService userService;
    @Autowired
    private XgPushService xgPushService;


    @Override
    public Proclamation save(Proclamation proclamation) {
        return dao.save(proclamation);
    }

    public Proclamation findByIdAndPromulgatorIdAndDelFlagFalse(Long id, Long promulgatorId) {
        return dao.findByIdAndPromulgatorIdAndDelFlagFalse(id, promulgatorId);
    }

    @Override
    public Proclamation findByIdAndDelFlagFalse(Long id) {
        return dao.findByIdAndDelFlagFalse(id);
    }

    @Override
    public Proclamation findById(Long id) {
        return dao.findById(id);
    }

    /**
     * proclamation carries the edits and proclamationInfo is the stored record they are copied
     * onto; proclamationInfo must be non-null, since it is saved even when proclamation is null. A
     * null or empty field leaves the stored value as is, so an edit carrying only a new name
     * changes just the name.
     */
    public Proclamation updateDrafts(Proclamation proclamation, Proclamation proclamationInfo) {
        if (proclamation != null) {
            if (!StringUtils.isEmpty(proclamation.getName())) {
                proclamationInfo.setName(proclamation.getName());
            }
            if (!StringUtils.isEmpty(proclamation.getStatus())) {
                proclamationInfo.setStatus(proclamation.getStatus());
            }
            if (!StringUtils.isEmpty(proclamation.getType())) {
                proclamationInfo.setType(proclamation.getType());
            }
            if (!StringUtils.isEmpty(proclamation.getSourceId())) {
                proclamationInfo.setSourceId(proclamation.getSourceId());
            }
            if (!StringUtils.isEmpty(proclamation.getPromulgatorId())) {
                proclamationInfo.setPromulgatorId(proclamation.getPromulgatorId());
            }
            if (!StringUtils.isEmpty(proclamation.getContent())) {
                proclamationInfo.setContent(proclamation.getContent());
            }
            if (!StringUtils.isEmpty(proclamation.getSnippet())) {
                proclamationInfo.setSnippet(proclamation.getSnippet());
            }

            // Each id in addUserIds gets a new remind with status "0", keyed by the incoming
            // proclamation's id.
            if (!StringUtils.isEmpty(proclamation.getAddUserIds())) {
                ProclamationRemind proclamationRemind;
                for (Long userId : proclamation.getAddUserIds()) {
                    proclamationRemind = new ProclamationRemind(userId, "0", proclamation.getId());
                    proclamationRemindService.save(proclamationRemind);
                }
            }

            if (!StringUtils.isEmpty(proclamation.getDelUserIds())) {
                for (Long userId : proclamation.getDelUserIds()) {
                    // A removed user with no non-deleted remind (already removed, or listed
                    // twice) is skipped.
                    ProclamationRemind proclamationRemind = proclamationRemindService.findByProclamationIdAndUserIdAndDelFlagFalse(proclamationInfo.getId(), userId);
                    if (proclamationRemind == null) {
                        continue;
                    }
                    proclamationRemind.setDelFlag(true);
                    proclamationRemindService.save(proclamationRemind);
                }
            }

        }
        // The recipient ids are read only after the remind adds and removals above. Notices go to
        // that whole list, not just to added users, each time a published proclamation is updated.
        proclamationInfo = this.save(proclamationInfo);

        List<Long> userList = proclamationRemindService.findUserIdsByProclamationId(proclamationInfo.getId());
        addProclamationNotice(proclamationInfo, userList);

        return proclamationInfo;
    }

    /**
     * Soft-deletes the proclamation first and then each remind still marked live; nothing is
     * removed from storage, and languageType is handed to ResultModel.ok unchanged.
     */
    public ResultModel<Proclamation> delPro(Proclamation proclamation, String languageType) {
        proclamation.setDelFlag(true);
        this.save(proclamation);
        List<ProclamationRemind> proclamationRemindList = proclamationRemindService.findByProclamationIdAndDelFlagFalse(proclamation.getId());
        for (ProclamationRemind proclamationRemind : proclamationRemindList) {
            proclamationRemind.setDelFlag(true);
            proclamationRemindService.save(proclamationRemind);
        }
        return ResultModel.ok(languageType);
    }


    @Override
    public void addProclamationNotice(Proclamation proclamation, List<Long> users) {
        // Preconditions: the proclamation's status and type must be non-null, and the promulgator
        // must exist once any recipient is notified, since its name builds every message.
        User promulgator = userService.findById(proclamation.getPromulgatorId());
        // Nothing is sent when users is empty or the status is not publish; a type other than
        // company news or transaction notice also sends nothing.
        if (!StringUtils.isEmpty(users) && proclamation.getStatus().equals(Constants.ProclamationStatus.publish.getType())) {
            if (proclamation.getType().equals(Constants.ProclamationType.companyNews.getType())) {
                //企业新闻
                for (Long userId : users) {
                    // The promulgator, if listed among the users, gets no notice record about
                    // their own news.
                    if (!userId.equals(proclamation.getPromulgatorId())) {
                        Map map = new HashMap();
                        map.put("proclamationId", proclamation.getId());
                        // The map carries the proclamation id and the message in two languages:
                        // promulgator name, then the release-news wording, then the proclamation
                        // title.
                        map.put("action", "企业新闻");
                        map.put("msg", promulgator.getName() + Constants.NoticeContent.releaseNews.getName() + proclamation.getName());
                        map.put("msgEn", promulgator.getName() + Constants.NoticeContent.releaseNews.getNameEnglish() + proclamation.getName());
                        // A failed notice save is logged and the loop goes on, so the push for
                        // this user and the notices for the others are still attempted.
                        try {
                            noticeService.saveSendNotice(userId, Constants.NoticeParentType.proclamation, Constants.NoticeType.proclamationNews, Constants.Originator.member, proclamation.getPromulgatorId(), map, "2");
                        } catch (Exception e) {
                            logger.error(e.getMessage(),e);
                            e.printStackTrace();
                        }

                        // The push needs a found receiver with a non-blank push token; users
                        // without one get only the notice record.
                        User receiver = userService.findById(userId);
                        if ("0".equals("0")) {
                            if(!StringUtils.isEmpty(receiver) && StringUtils.isNotBlank(receiver.getPushToken())) {
                                // Title and body come from the news constants' getName values,
                                // with the system-notice intent type.
                                xgPushService.pushTokenIosOrAndroidBelievers(receiver.getPushToken(), Constants.TitleNotify.news.getName(), promulgator.getName() + Constants.ContentNotify.news.getName() + proclamation.getName(), null, Constants.IntentType.systemNotice.getType());
                            }
                        } else {
                            if (!StringUtils.isEmpty(receiver) && StringUtils.isNotBlank(receiver.getPushToken())) {
                                xgPushService.pushTokenForeign(receiver.getPushToken(), Constants.TitleNotify.news.getEnglishName(), promulgator.getName()  + Constants.ContentNotify.news.getEnglishName() + proclamation.getName(), Constants.SHOWFLAG);
                            }
                        }
                    }
                }
            }

            if (proclamation.getType().equals(Constants.ProclamationType.transactionNotice.getType())) {
                //事务通知
                for (Long userId : users) {
                    if (!userId.equals(proclamation.getPromulgatorId())) {
                        Map map = new HashMap();
                        map.put("proclamationId", proclamation.getId());
                        map.put("action", "事务通知");
                        // Same message layout as company news, but with the release-proclamation
                        // wording.
                        map.put("msg", promulgator.getName() + Constants.NoticeContent.releaseProclamation.getName() + proclamation.getName());
                        map.put("msgEn", promulgator.getName() + Constants.NoticeContent.releaseProclamation.getNameEnglish() + proclamation.getName());
                        try {
                            // Besides the wording, this branch passes notice type
                            // proclamationNotice and final argument "1", where news passes
                            // proclamationNews and "2".
                            noticeService.saveSendNotice(userId, Constants.NoticeParentType.proclamation, Constants.NoticeType.proclamationNotice, Constants.Originator.member, proclamation.getPromulgatorId(), map, "1");
                        } catch (Exception e) {
                            logger.error(e.getMessage(),e);
                            e.printStackTrace();
                        }
                        // The lookup and push sit inside the promulgator check too, so the
                        // promulgator gets no push about their own notice.
                        User receiver = userService.findById(userId);
                        if ("0".equals("0")) {
                            if (!StringUtils.isEmpty(receiver) && StringUtils.isNotBlank(receiver.getPushToken())) {
                                // Uses the notice constants for title and body; receivers lacking
                                // a token again get only the notice record.
                                xgPushService.pushTokenIosOrAndroidBelievers(receiver.getPushToken(), Constants.TitleNotify.notice.getName(), promulgator.getName() + Constants.ContentNotify.notice.getName() + proclamation.getName(), null, Constants.IntentType.systemNotice.getType());
                            }
                        } else {
                            if (!StringUtils.isEmpty(receiver) && StringUtils.isNotBlank(receiver.getPushToken())) {
                                xgPushService.pushTokenForeign(receiver.getPushToken(), Constants.TitleNotify.notice.getEnglishName(), promulgator.getName()  + Constants.ContentNotify.notice.getEnglishName() + proclamation.getName(), Constants.SHOWFLAG);
                            }
                        }
                    }
                }
            }
        }
    }

}
