/*
 * Integration tests for the note services: notebooks with counts of their live notes, an owner's
 * notes paged by creation or update time, and a sharing relation. Owners are fresh ids from
 * `Rows.newId` with no user rows. Notebooks and notes are saved through the `book` and `note`
 * helpers.
 */
package com.ym.tlifang.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ym.tlifang.BaseTest;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.Rows;
import com.ym.tlifang.model.note.NoteMemberModel;
import com.ym.tlifang.service.note.NoteBookService;
import com.ym.tlifang.service.note.NoteService;
import com.ym.tlifang.service.note.NoteUserRelationService;

import java.util.List;

import org.junit.Test;

/**
 * Notebooks, notes, the paged list of my notes, sharing.
 */
public class NoteTest extends BaseTest {

    private NoteBook book(long owner, String name) {
        NoteBook book = new NoteBook(owner, name);
        // A unique `mongodbId` lets `findByMongodbId` at 473 find only this notebook.
        book.setMongodbId(unique("m"));
        return dubbo(NoteBookService.class).save(book);
    }

    private Note note(NoteBook book, String name) {
        Note note = new Note();
        note.setName(name);
        note.setContent("text of " + name);
        note.setNotebookId(book.getId());
        return dubbo(NoteService.class).save(note);
    }

    @Test
    public void notebooksAreTheOwnersWithTheirCounts() {
        NoteBookService books = dubbo(NoteBookService.class);
        long owner = Rows.newId();
        NoteBook work = book(owner, "work");
        NoteBook home = book(owner, "home");
        note(work, "a");
        note(work, "b");
        // Saving `gone` with `delFlag` set soft-deletes it, and `home`'s count of 0 at 478 shows
        // that only live notes are counted.
        Note gone = note(home, "c");
        gone.setDelFlag(true);
        dubbo(NoteService.class).save(gone);

        assertEquals("work", books.findByOwnerIdAndIdAndDelFlagFalse(owner, work.getId()).getName());
        // Another owner gets null for the same notebook id.
        assertNull(books.findByOwnerIdAndIdAndDelFlagFalse(owner + 1, work.getId()));
        assertEquals(work.getId(), books.findByMongodbId(work.getMongodbId()).getId());

        List<NoteBook> list = books.findByOwnerIdAndDelFlagFalseOrderByUpdateDateDesc(owner);
        assertEquals(2, list.size());
        assertEquals(Integer.valueOf(2), list.stream().filter(b -> b.getId().equals(work.getId())).findFirst().get().getNumbers());
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select numbers from tlf_note_book where id = ?", Integer.class, home.getId()));

        long other = Rows.newId();
        // Creates a notebook with the given name for an owner who has none.
        books.saveDefaultNoteBook(other, "default");
        assertEquals("default", jdbc.queryForObject("select name from tlf_note_book where owner_id = ? and del_flag = 0", String.class, other));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void notesArePagedByCreationOrUpdateForTheOwnerOnly() throws Exception {
        NoteService notes = dubbo(NoteService.class);
        long owner = Rows.newId();
        NoteBook work = book(owner, "work");
        NoteBook home = book(owner, "home");
        Note first = note(work, "first");
        // Sleeping over a second makes the creation times differ even if they are stored to the
        // second, so the order by creation is fixed.
        Thread.sleep(1100);
        Note second = note(work, "second");
        Thread.sleep(1100);
        note(home, "third");
        // Pushing `first`'s update date a minute ahead puts it first by update, while `second` is
        // first by creation.
        first.setUpdateDate(new java.util.Date(System.currentTimeMillis() + 60000));
        notes.save(first);

        assertEquals("text of first", notes.findByIdAndDelFlagFalse(first.getId()).getContent());
        assertEquals(2, notes.findByNotebookIdAndDelFlagFalse(work.getId()).size());

        // Sort "0" orders by creation and "1" by update, newest first. The rows are
        // `NoteMemberModel`s that carry the notebook name.
        PageInfo byCreation = notes.findByNotebookIdAndUserIdAndDelFlagFalse(work.getId(), owner, 1, 10, "0");
        assertEquals(2, byCreation.getTotal());
        NoteMemberModel newest = (NoteMemberModel) byCreation.getRows().get(0);
        assertEquals(second.getId(), newest.getId());
        assertEquals("work", newest.getNotebookName());
        PageInfo byUpdate = notes.findByNotebookIdAndUserIdAndDelFlagFalse(work.getId(), owner, 1, 10, "1");
        assertEquals(first.getId(), ((NoteMemberModel) byUpdate.getRows().get(0)).getId());

        // A null notebook lists all the owner's notes. A page size of 2 over 3 notes gives 2
        // pages. With no sort code, the newest created note, `third`, comes first.
        PageInfo all = notes.findByNotebookIdAndUserIdAndDelFlagFalse(null, owner, 1, 2, null);
        assertEquals(3, all.getTotal());
        assertEquals(2, all.getPages().intValue());
        assertEquals("third", ((NoteMemberModel) all.getRows().get(0)).getName());

        // Another user sees nothing in the same notebook. An unknown sort code "5" returns null
        // rather than an empty page.
        PageInfo others = notes.findByNotebookIdAndUserIdAndDelFlagFalse(work.getId(), owner + 1, 1, 10, "0");
        assertEquals(0, others.getTotal());
        assertNull(notes.findByNotebookIdAndUserIdAndDelFlagFalse(work.getId(), owner, 1, 10, "5"));
    }

    @Test
    public void aNoteIsShared() {
        // Both ids are fresh and point at no note or user row. The test only checks that the
        // relation is stored.
        NoteUserRelation relation = new NoteUserRelation();
        relation.setNoteId(Rows.newId());
        relation.setUserId(Rows.newId());
        Long id = dubbo(NoteUserRelationService.class).save(relation).getId();
        assertEquals(relation.getUserId(), jdbc.queryForObject("select user_id from tlf_note_user_relation where note_id = ? and id = ?",
                Long.class, relation.getNoteId(), id));
    }
}
