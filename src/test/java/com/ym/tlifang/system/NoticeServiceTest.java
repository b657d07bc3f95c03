/*
 * Tests the notice service end to end. saveSendNotice writes a tlf_notice row, fills in the
 * company either directly or through an agenda, and publishes JSON on the Redis channel
 * tlf_notice, which the test catches with its own subscriber. The inbox is then read by language
 * and by read state, marked read one notice at a time or all at once, counted, and finally
 * retracted by originator. Rows are moved a minute into the past so newest-first order is fixed. A
 * last test reads agendas by month straight through the DAO.
 */
package com.ym.tlifang.system;

import static com.ym.tlifang.util.JsonUtil.jackson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ym.tlifang.Rows;
import com.ym.tlifang.Constants.NoticeParentType;
import com.ym.tlifang.Constants.NoticeType;
import com.ym.tlifang.Constants.Originator;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.dao.agenda.AgendaDao;
import com.ym.tlifang.service.system.NoticeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

/** Send a notice (row, company, Redis publish), read the inbox, mark read, count, retract. */
public class NoticeServiceTest extends SystemTestBase {

    /**
     * Builds the content map handed to saveSendNotice: the id under the given key (companyId or
     * agendaId), the Chinese msg and, when english is set, msgEn; the US inbox lists only notices
     * that have msgEn.
     */
    private Map<String, Object> content(String key, Long id, String msg, boolean english) {
        Map<String, Object> content = new HashMap<>();
        content.put(key, id);
        content.put("msg", msg);
        if (english) {
            content.put("msgEn", msg + " en");
        }
        return content;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sendReadMarkCountRetract() throws Exception {
        NoticeService notices = dubbo(NoticeService.class);
        Long receiver = user(unique("receiver"));
        String memberName = unique("member");
        Long member = user(memberName);
        String companyName = unique("company");
        Long company = Rows.insert(jdbc, "tlf_company", "name", companyName, "logo", "logo.png");

        // subscribe to tlf_notice before sending
        BlockingQueue<String> published = new LinkedBlockingQueue<>();
        // The latch is released in onSubscribe, so the notice is sent only once the subscription
        // is live; Redis pub/sub does not keep messages published before a subscriber exists.
        CountDownLatch subscribed = new CountDownLatch(1);
        JedisPubSub listener = new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) {
                // onMessage runs on the subscriber thread, so messages go into a thread-safe queue
                // that the test thread polls.
                published.add(message);
            }

            @Override
            public void onSubscribe(String channel, int count) {
                subscribed.countDown();
            }
        };
        Jedis jedis = new Jedis(context.getEnvironment().getProperty("spring.redis.host"),
                Integer.parseInt(context.getEnvironment().getProperty("spring.redis.port")));
        // Jedis.subscribe blocks until the listener unsubscribes, so it runs on its own thread.
        Thread thread = new Thread(() -> jedis.subscribe(listener, "tlf_notice"));
        thread.start();
        // If no subscription is confirmed within ten seconds, the test fails here.
        assertTrue(subscribed.await(10, TimeUnit.SECONDS));

        Notice sent;
        try {
            sent = notices.saveSendNotice(receiver, NoticeParentType.company, NoticeType.companyAdd, Originator.member,
                    member, content("companyId", company, "first", true), "1");
            // the published MsgBody of this receiver
            Map<String, Object> body = null;
            // Messages for other receivers can share the channel, so messages are read until one
            // carries this receiver's userId. Each poll waits up to 10 seconds, and a null poll
            // ends the loop with body still null.
            for (String json; body == null && (json = published.poll(10, TimeUnit.SECONDS)) != null; ) {
                Map<String, Object> m = jackson.readValue(json, Map.class);
                // Jackson reads small JSON integers as Integer and larger ones as Long, so ids are
                // compared through Number.
                if (receiver.equals(((Number) m.get("userId")).longValue())) {
                    body = m;
                }
            }
            assertNotNull(body);
            Map<String, Object> data = (Map<String, Object>) body.get("data");
            assertEquals(sent.getId().longValue(), ((Number) data.get("id")).longValue());
            assertEquals(companyName, ((Map<String, Object>) data.get("companyTwo")).get("name"));
        } finally {
            // unsubscribe makes subscribe return so the thread can end before the connection
            // closes; being in finally, this runs even when an assertion fails.
            listener.unsubscribe();
            thread.join(5000);
            jedis.close();
        }

        // the reply and the row
        assertEquals(company, sent.getCompanyTwo().getId());
        assertEquals(companyName, sent.getCompanyTwo().getName());
        assertEquals("logo.png", sent.getCompanyTwo().getLogo());
        Map<String, Object> row = jdbc.queryForMap("select * from tlf_notice where id = ?", sent.getId());
        assertEquals(receiver, row.get("user_id"));
        // parent_type_id holds the parent type code, not a company id; the company id lives only
        // in the content JSON.
        assertEquals("1", row.get("parent_type_id"));
        assertEquals(NoticeType.companyAdd.getType(), row.get("type"));
        assertEquals("2", row.get("originator_type"));
        assertEquals(member, row.get("originator_id"));
        assertEquals(false, row.get("looked"));
        assertEquals(company.longValue(), ((Number) jackson.readValue((String) row.get("content"), Map.class).get("companyId")).longValue());

        // a second, newer notice without English text
        older(sent.getId());
        // The first notice has just been moved back a minute, so this one is the newest; it has no
        // msgEn, so it shows in the CN inbox only.
        Notice second = notices.saveSendNotice(receiver, NoticeParentType.company, NoticeType.companyAdd, Originator.member,
                member, content("companyId", company, "second", false), "2");

        // Type "0" lists all notices, newest first, with the company and the member sender joined
        // in.
        PageInfo<Notice> cn = notices.getNotice(receiver, 1, 10, "0", "CN");
        assertEquals(2, cn.getTotal());
        Notice newest = cn.getRows().get(0);
        assertEquals(second.getId(), newest.getId());
        assertEquals("second", newest.getContentMap().get("msg"));
        assertEquals(companyName, newest.getCompany().getName());
        assertEquals(memberName, newest.getUser().getName());
        assertEquals(member, newest.getUser().getId());

        PageInfo<Notice> us = notices.getNotice(receiver, 1, 10, "0", "US");
        assertEquals(1, us.getTotal());
        assertEquals(sent.getId(), us.getRows().get(0).getId());
        assertEquals("first en", us.getRows().get(0).getContentMap().get("msgEn"));

        // mark one read
        assertEquals(Integer.valueOf(2), notices.countNotice(receiver));
        // updateNotice marks one notice as looked, so the unread count drops from 2 to 1.
        notices.updateNotice(sent.getId());
        assertEquals(Integer.valueOf(1), notices.countNotice(receiver));
        assertEquals(Boolean.TRUE, jdbc.queryForObject("select looked from tlf_notice where id = ?", Boolean.class, sent.getId()));
        // After one notice is read, type "1" lists the unread notice and type "2" lists the read
        // one.
        assertEquals(ids(notices.getNotice(receiver, 1, 10, "1", "CN")), listOf(second.getId()));
        assertEquals(ids(notices.getNotice(receiver, 1, 10, "2", "CN")), listOf(sent.getId()));

        // mark all read
        notices.updateAll(receiver);
        // updateAll marks every notice of the receiver as read, leaving a count of 0.
        assertEquals(Integer.valueOf(0), notices.countNotice(receiver));

        // retract the member's notices
        List<Notice> retracted = notices.findByOriginatorTypeAndOriginatorId(Originator.member.getType(), member);
        // Retraction soft-deletes both of the member's notices and returns them with del_flag set;
        // afterwards the inbox totals 0.
        assertEquals(2, retracted.size());
        assertTrue(retracted.get(0).getDelFlag());
        assertEquals(Integer.valueOf(2), jdbc.queryForObject(
                "select count(*) from tlf_notice where originator_id = ? and del_flag = 1", Integer.class, member));
        assertEquals(0, notices.getNotice(receiver, 1, 10, "0", "CN").getTotal());
    }

    /** An agenda notice finds its company through the agenda; an unknown company leaves it empty. */
    @Test
    public void companyThroughAgendaAndUnknownCompany() throws Exception {
        NoticeService notices = dubbo(NoticeService.class);
        Long receiver = user(unique("receiver"));
        String companyName = unique("company");
        Long company = Rows.insert(jdbc, "tlf_company", "name", companyName);
        Long agenda = Rows.insert(jdbc, "tlf_agenda", "company_id", company, "user_id", receiver);

        // An agenda notice carries agendaId rather than companyId; its company is found through
        // the agenda's company_id.
        Notice viaAgenda = notices.saveSendNotice(receiver, NoticeParentType.agenda, NoticeType.companyAdd, Originator.company,
                company, content("agendaId", agenda, "agenda", true), "1");
        assertEquals(companyName, viaAgenda.getCompanyTwo().getName());
        older(viaAgenda.getId());

        // Company id -1 matches no row, so companyTwo comes back as an object with a null id
        // rather than as null.
        Notice unknown = notices.saveSendNotice(receiver, NoticeParentType.company, NoticeType.companyAdd, Originator.company,
                company, content("companyId", -1L, "gone", true), "1");
        assertNull(unknown.getCompanyTwo().getId());

        // no page, size or type given: first page of 10, all notices
        PageInfo<Notice> page = notices.getNotice(receiver, null, null, null, "CN");
        // Both notices are counted. The newest, with the unknown company, has no company; the
        // agenda notice exposes its agenda and that agenda's company id.
        assertEquals(2, page.getTotal());
        assertNull(page.getRows().get(0).getCompany());
        assertEquals(company, page.getRows().get(1).getAgenda().getCompanyId());
        // a company originator gets no sender
        assertNull(page.getRows().get(1).getUser());
    }

    /** The agenda month queries take a year and month, as their documentation gives it. */
    @Test
    public void agendasOfAMonth() {
        // The DAO is taken from the Spring context directly, not through the remote proxy.
        AgendaDao agendas = context.getBean(AgendaDao.class);
        Long user = user(unique("planner"));
        Long company = Rows.newId();
        // This agenda spans several months: it counts in the month in which it ends but not in the
        // month after, and the company query also requires its company_id.
        Rows.insert(jdbc, "tlf_agenda", "company_id", company, "user_id", user, "start_time", "2019-09-20 10:00:00", "end_time", "2019-11-02 10:00:00");
        // This agenda has no company_id and is found only by the personal month query.
        Rows.insert(jdbc, "tlf_agenda", "user_id", user, "start_time", "2019-10-01 10:00:00", "end_time", "2019-10-01 11:00:00");

        assertEquals(1, agendas.findUserMonthAgendaListCompany(company, user, "2019-11").size());
        assertEquals(0, agendas.findUserMonthAgendaListCompany(company, user, "2019-12").size());
        assertEquals(1, agendas.findUserMonthAgendaList(user, "2019-10").size());
    }

    /**
     * Backdates one notice by a minute so that notices saved later sort ahead of it.
     */
    private void older(Long noticeId) {
        jdbc.update("update tlf_notice set create_date = date_sub(create_date, interval 1 minute) where id = ?", noticeId);
    }

    /**
     * Collects notice ids in page order, for comparison with an expected list.
     */
    private static List<Long> ids(PageInfo<Notice> page) {
        List<Long> ids = new ArrayList<>();
        for (Notice n : page.getRows()) {
            ids.add(n.getId());
        }
        return ids;
    }

    private static List<Long> listOf(Long... ids) {
        List<Long> list = new ArrayList<>();
        java.util.Collections.addAll(list, ids);
        return list;
    }
}
