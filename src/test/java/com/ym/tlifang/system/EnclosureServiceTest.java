/*
 * Tests the attachment service against tlf_enclosure. An attachment is saved, read back both as a
 * raw row and through the listing queries, given a numbered name when its name clashes, moved
 * under another key, and soft-deleted. The second test checks that deleting a meeting's
 * attachments removes types 1 and 2 under that key but keeps type 6, and that lookup by the legacy
 * mongodb id works. Keys come from System.nanoTime, so listings are unlikely to hold rows from
 * other runs.
 */
package com.ym.tlifang.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ym.tlifang.service.system.EnclosureService;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Attach, list, unique names, move, remove. */
public class EnclosureServiceTest extends SystemTestBase {

    /**
     * Builds an unsaved entity with a URL derived from the name, a PDF mime type and a size of
     * 1024, so the tests vary only the type, key, creator and name.
     */
    private EnclosureEntity enclosure(String type, Long keyId, Long createBy, String name) {
        EnclosureEntity e = new EnclosureEntity();
        e.setType(type);
        e.setKeyId(keyId);
        e.setCreateBy(createBy);
        e.setName(name);
        e.setUrl("https://files.test.local/" + name);
        e.setMimetype("application/pdf");
        e.setSize(1024L);
        return e;
    }

    @Test
    public void attachListRenameRemove() {
        EnclosureService enclosures = dubbo(EnclosureService.class);
        String ownerName = unique("owner");
        Long owner = user(ownerName);
        Long other = user(unique("other"));
        Long key = System.nanoTime();

        EnclosureEntity saved = enclosures.saveEnclosure(enclosure("1", key, owner, "report.pdf"));
        Map<String, Object> row = jdbc.queryForMap("select * from tlf_enclosure where id = ?", saved.getId());
        assertEquals("1", row.get("type"));
        assertEquals(key, row.get("key_id"));
        assertEquals("report.pdf", row.get("name"));
        assertEquals(1024L, ((Number) row.get("size")).longValue());

        // Each listing entry is a map holding the entity under enclosureInfo, plus the creator's
        // name and avatar joined from tlf_user; user() stores the avatar as the name plus .png.
        List<Map<String, Object>> listed = enclosures.findByKeyIdAndType(key, "1");
        assertEquals(1, listed.size());
        assertEquals(saved.getId(), ((EnclosureEntity) listed.get(0).get("enclosureInfo")).getId());
        assertEquals(ownerName, listed.get(0).get("createByName"));
        assertEquals(ownerName + ".png", listed.get(0).get("createByAvatar"));
        assertEquals(0, enclosures.findByKeyIdAndType(key, "2").size());
        assertEquals(saved.getId(), enclosures.findAppendix(key, "1").get(0).getId());

        // a name taken by the same creator under the same key and type gets a number
        assertEquals("report(1).pdf", enclosures.repeatAttachmentCheck("1", key, owner, "report.pdf"));
        // Saving report(1).pdf takes the first numbered slot, so the next check moves on to (2);
        // the number goes before the extension.
        enclosures.save(enclosure("1", key, owner, "report(1).pdf"));
        assertEquals("report(2).pdf", enclosures.repeatAttachmentCheck("1", key, owner, "report.pdf"));
        // A different creator, or a name that is still free (with or without an extension), gets
        // the name back unchanged.
        assertEquals("report.pdf", enclosures.repeatAttachmentCheck("1", key, other, "report.pdf"));
        assertEquals("notes", enclosures.repeatAttachmentCheck("1", key, owner, "notes"));

        // moved under another key (field attendance)
        Long outside = System.nanoTime();
        // Only key_id changes and the type stays 1, so the listing under the new key finds the
        // attachment.
        enclosures.updateEnclosureKeyIdByAttendanceOutsideId(saved.getId(), outside);
        assertEquals(outside, jdbc.queryForObject("select key_id from tlf_enclosure where id = ?", Long.class, saved.getId()));
        assertEquals(1, enclosures.findByKeyIdAndType(outside, "1").size());

        // removed: soft-deleted, marked with the remover, no longer found
        enclosures.deleteEnclosure(saved.getId(), other);
        // Deletion keeps the row, sets del_flag and records the remover in update_by, even when
        // the remover is not the creator; findById and the listing both skip deleted rows.
        row = jdbc.queryForMap("select del_flag, update_by from tlf_enclosure where id = ?", saved.getId());
        assertEquals(true, row.get("del_flag"));
        assertEquals(other, row.get("update_by"));
        assertNull(enclosures.findById(saved.getId()));
        assertEquals(0, enclosures.findByKeyIdAndType(outside, "1").size());
    }

    @Test
    public void meetingAttachmentsGoTogetherAndLegacyIdIsFound() {
        EnclosureService enclosures = dubbo(EnclosureService.class);
        Long owner = user(unique("owner"));
        Long meeting = System.nanoTime();
        EnclosureEntity attachment = enclosures.saveEnclosure(enclosure("1", meeting, owner, "agenda.pdf"));
        EnclosureEntity file = enclosures.saveEnclosure(enclosure("2", meeting, owner, "minutes.pdf"));
        // This type 6 row carries a mongodb id, so it checks both the lookup by that id and that
        // it survives the meeting delete.
        EnclosureEntity outside = enclosure("6", meeting, owner, "photo.jpg");
        String legacy = unique("mongo");
        outside.setMongodbId(legacy);
        outside = enclosures.saveEnclosure(outside);

        assertEquals(outside.getId(), enclosures.findByMongodbId(legacy).getId());

        // The meeting delete works by key: it removes the type 1 and type 2 rows and leaves the
        // type 6 row findable.
        enclosures.deleteMeetingEnclosure(meeting);
        assertNull(enclosures.findById(attachment.getId()));
        assertNull(enclosures.findById(file.getId()));
        assertEquals(outside.getId(), enclosures.findById(outside.getId()).getId());
        assertTrue(enclosures.findAppendix(meeting, "1").isEmpty());
        assertEquals(1, enclosures.findAppendix(meeting, "6").size());
    }
}
