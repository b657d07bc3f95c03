/*
 * Declares the remote operations on a user's in-app notices: creating one from typed parts, paging
 * them, updating one or all of a user's notices, lookup by originator, and a per-user count.
 */
package com.ym.tlifang.service.system;

import com.ym.tlifang.Constants.NoticeParentType;
import com.ym.tlifang.Constants.NoticeType;
import com.ym.tlifang.Constants.Originator;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.system.Notice;
import java.util.List;
import java.util.Map;

/**
 * The public methods of NoticeServiceImpl, as its Dubbo callers see them.
 */
public interface NoticeService {

    /**
     * content arrives as a raw Map, but Notice.content is a String text column, so the map must be
     * serialized before it is stored.
     */
    Notice saveSendNotice(Long userId, NoticeParentType noticeParentType,NoticeType subType, Originator originator,Long originatorId, Map content, String important);

    /**
     * The only method here that declares a checked exception, so every caller must handle
     * Exception.
     */
    PageInfo<Notice> getNotice(Long userId, Integer pageNo, Integer pageSize, String type,String languageType) throws Exception;

    void updateNotice(Long id);

    void updateAll(Long userId);

    List<Notice> findByOriginatorTypeAndOriginatorId(String originatorType, Long originatorId);

    /**
     * Returns a boxed Integer count for one user.
     */
    Integer countNotice(Long userId);
}
