/*
 * Checks the proclamation services by calling them through their remote service proxies and then
 * reading the database directly with jdbc. Each test builds unsaved Proclamation objects with the
 * proclamation helper and creates them through ProclamationRemindService.createProclamation,
 * passing an array of recipient user ids. The effects are then read from tlf_proclamation,
 * tlf_proclamation_remind and tlf_notice. The notices helper ties notices to a proclamation only
 * through the id embedded in their content. The tests cover publishing, turning a draft into a
 * published proclamation with changed recipients, soft deletion, the inbox listing and its unread
 * count.
 */
package com.ym.tlifang.proclamation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ym.tlifang.BaseTest;
import com.ym.tlifang.Constants;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.Rows;
import com.ym.tlifang.model.proclamation.ProclamationModel;
import com.ym.tlifang.service.proclamation.ProclamationRemindService;
import com.ym.tlifang.service.proclamation.ProclamationService;
import com.ym.tlifang.util.DateUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.Test;

/**
 * Publishing to chosen members, editing drafts, withdrawing, the inbox.
 */
public class ProclamationTest extends BaseTest {

    /**
     * Builds an unsaved proclamation with a unique name and a fixed snippet and content. The
     * snippet "short" is what the draft test later expects to survive a partial update.
     */
    private Proclamation proclamation(long company, long promulgator, String status, String type) {
        Proclamation p = new Proclamation();
        p.setCompanyId(company);
        p.setPromulgatorId(promulgator);
        p.setName(unique("news"));
        p.setSnippet("short");
        p.setContent("long text");
        p.setStatus(status);
        p.setType(type);
        return p;
    }

    /**
     * Counts one user's notices of one type for one proclamation. tlf_notice has no proclamation
     * id column, so the id is matched inside the content text with LIKE. For id 12 the pattern is
     * %"proclamationId":12%.
     */
    private int notices(long userId, Long proclamationId, String type) {
        return jdbc.queryForObject("select count(*) from tlf_notice where user_id = ? and parent_type_id = ? and type = ? and content like ?",
                Integer.class, userId, Constants.NoticeParentType.proclamation.getType(), type, "%\"proclamationId\":" + proclamationId + "%");
    }

    @Test
    public void publishingWritesRemindsAndNotifiesTheOthers() {
        long company = Rows.newId();
        long boss = Rows.user(jdbc, "boss");
        long a = Rows.user(jdbc, "a");
        long b = Rows.user(jdbc, "b");
        // Creating the proclamation with publish status stores it and writes one unread remind
        // (status '0') for every recipient, the publisher included. It also sends a notice to each
        // recipient except the publisher.
        Proclamation news = dubbo(ProclamationRemindService.class).createProclamation(
                proclamation(company, boss, Constants.ProclamationStatus.publish.getType(), Constants.ProclamationType.companyNews.getType()),
                new Long[]{boss, a, b});

        assertEquals(news.getName(), jdbc.queryForObject("select name from tlf_proclamation where id = ?", String.class, news.getId()));
        assertEquals(new HashSet<>(Arrays.asList(boss, a, b)), new HashSet<>(jdbc.queryForList(
                "select user_id from tlf_proclamation_remind where proclamation_id = ? and status = '0' and del_flag = 0", Long.class, news.getId())));
        // boss is in the recipient array yet receives no news notice, while a and b receive
        // exactly one each.
        String newsType = Constants.NoticeType.proclamationNews.getType();
        assertEquals(1, notices(a, news.getId(), newsType));
        assertEquals(1, notices(b, news.getId(), newsType));
        assertEquals(0, notices(boss, news.getId(), newsType));
        // The published news notice is stored with important = '2'. This query finds a single row
        // only because a has received just this one news notice so far.
        assertEquals("2", jdbc.queryForObject("select important from tlf_notice where user_id = ? and type = ?", String.class, a, newsType));

        // A transactionNotice proclamation produces a proclamationNotice notice instead of
        // proclamationNews, so the notice type follows the proclamation type.
        Proclamation notice = dubbo(ProclamationRemindService.class).createProclamation(
                proclamation(company, boss, Constants.ProclamationStatus.publish.getType(), Constants.ProclamationType.transactionNotice.getType()),
                new Long[]{a});
        assertEquals(1, notices(a, notice.getId(), Constants.NoticeType.proclamationNotice.getType()));
    }

    @Test
    public void aDraftNotifiesNoOneUntilPublishedWithItsNewRecipients() {
        ProclamationService proclamations = dubbo(ProclamationService.class);
        long company = Rows.newId();
        long boss = Rows.user(jdbc, "boss");
        long a = Rows.user(jdbc, "a");
        long b = Rows.user(jdbc, "b");
        // Status "0" keeps the proclamation an unpublished draft, so a remind is stored for a but
        // no notice is sent.
        Proclamation draft = dubbo(ProclamationRemindService.class).createProclamation(
                proclamation(company, boss, "0", Constants.ProclamationType.companyNews.getType()), new Long[]{a});
        String newsType = Constants.NoticeType.proclamationNews.getType();
        assertEquals(0, notices(a, draft.getId(), newsType));

        // The patch carries only the fields to change, plus recipient changes: b is added and a is
        // removed.
        Proclamation patch = new Proclamation();
        patch.setId(draft.getId());
        patch.setName("final");
        patch.setStatus(Constants.ProclamationStatus.publish.getType());
        patch.setAddUserIds(new Long[]{b});
        patch.setDelUserIds(new Long[]{a});
        // Looking a proclamation up by id and promulgator finds the draft only for its author. The
        // null check further down shows that a gets nothing.
        Proclamation stored = proclamations.findByIdAndPromulgatorIdAndDelFlagFalse(draft.getId(), boss);
        // updateDrafts merges the patch into the stored draft: the name comes from the patch and
        // the snippet from the stored row. Because the patch publishes it, notices go only to the
        // recipients left after the add and delete lists are applied.
        Proclamation published = proclamations.updateDrafts(patch, stored);

        assertEquals("final", published.getName());
        assertEquals("short", published.getSnippet());
        // After the update, b is the only live recipient; a's remind no longer appears.
        assertEquals(Arrays.asList(b), dubbo(ProclamationRemindService.class).findUserIdsByProclamationId(draft.getId()));
        assertEquals(1, notices(b, draft.getId(), newsType));
        assertEquals(0, notices(a, draft.getId(), newsType));
        assertNull(proclamations.findByIdAndPromulgatorIdAndDelFlagFalse(draft.getId(), a));

        // delPro deletes softly. findByIdAndDelFlagFalse then returns null, findById still returns
        // the row with delFlag true, and none of its reminds are live.
        assertTrue(proclamations.delPro(published, "US").isSuccess());
        assertNull(proclamations.findByIdAndDelFlagFalse(draft.getId()));
        assertTrue(proclamations.findById(draft.getId()).getDelFlag());
        assertTrue(dubbo(ProclamationRemindService.class).findByProclamationIdAndDelFlagFalse(draft.getId()).isEmpty());
    }

    @Test
    public void theInboxListsReceivedOrPublishedAndCountsTheUnread() {
        ProclamationRemindService reminds = dubbo(ProclamationRemindService.class);
        long company = Rows.newId();
        long boss = Rows.user(jdbc, "boss");
        long a = Rows.user(jdbc, "a");
        String publish = Constants.ProclamationStatus.publish.getType();
        // Both proclamations go to boss and a in the same company, so each of them holds a remind
        // for each proclamation.
        Proclamation news = reminds.createProclamation(proclamation(company, boss, publish, Constants.ProclamationType.companyNews.getType()),
                new Long[]{boss, a});
        // the publisher is among the recipients: "published by me" shows his own remind's status
        Proclamation notice = reminds.createProclamation(proclamation(company, boss, publish, Constants.ProclamationType.transactionNotice.getType()),
                new Long[]{boss, a});

        // Moving news one minute into the past makes notice the newer of the two. The unfiltered
        // list below expects notice first.
        jdbc.update("update tlf_proclamation set create_date = ? where id = ?", DateUtils.addDateMinute(new Date(), -1), news.getId());
        // Filtering by the companyNews type, page 1 of size 10, returns only news. The row carries
        // the publisher's name and a's own remind status "0", meaning unread.
        PageInfo ofType = reminds.findByUserIdAndCompanyIdAndDelFlagFalse(a, company, publish, Constants.ProclamationType.companyNews.getType(), 1, 10);
        assertEquals(1, ofType.getTotal());
        ProclamationModel row = (ProclamationModel) ofType.getRows().get(0);
        assertEquals(news.getId(), row.getId());
        assertEquals("boss", row.getUserName());
        assertEquals("0", row.getStatus());
        // With type "2" and null page arguments, both proclamations are listed, the newer notice
        // first.
        PageInfo all = reminds.findByUserIdAndCompanyIdAndDelFlagFalse(a, company, publish, "2", null, null);
        assertEquals(2, all.getTotal());
        assertEquals(notice.getId(), ((ProclamationModel) all.getRows().get(0)).getId());
        // A null type for boss lists both proclamations, since he published them and also received
        // them.
        PageInfo mine = reminds.findByUserIdAndCompanyIdAndDelFlagFalse(boss, company, publish, null, 1, 10);
        assertEquals(2, mine.getTotal());
        // published for the others alone: listed with no read status
        long other = Rows.newId();
        Proclamation forA = reminds.createProclamation(proclamation(other, boss, publish, Constants.ProclamationType.companyNews.getType()), new Long[]{a});
        // An empty type string lists boss's published proclamation. Its status is null because no
        // remind of his exists for it.
        PageInfo published = reminds.findByUserIdAndCompanyIdAndDelFlagFalse(boss, other, publish, "", 1, 10);
        row = (ProclamationModel) published.getRows().get(0);
        assertEquals(Arrays.asList(forA.getId(), null), Arrays.asList(row.getId(), row.getStatus()));

        // countByProclamations counts a's unread reminds in the company. It drops from 2 to 1 once
        // one remind is given status "1" and saved.
        assertEquals(2, reminds.countByProclamations(a, company));
        ProclamationRemind read = reminds.findByProclamationIdAndUserIdAndDelFlagFalse(news.getId(), a);
        read.setStatus("1");
        reminds.save(read);
        assertEquals(1, reminds.countByProclamations(a, company));
        // Marking a remind as read changes only its status; both reminds of news remain live.
        assertEquals(2, reminds.findByProclamationIdAndDelFlagFalse(news.getId()).size());
    }
}
