/*
 * Serves notes over Dubbo and Spring on top of the inherited dao. The paged lookup picks one of
 * four DAO queries by sort type and by whether a notebook id is given. It then turns each Note on
 * the page into a NoteMemberModel carrying the note's id, name, notebook id, notebook name and
 * dates.
 */
package com.ym.tlifang.service.note;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.dao.note.NoteDao;
import com.ym.tlifang.model.note.NoteMemberModel;
import com.ym.tlifang.note.Note;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = NoteService.class, timeout = 30000, retries = -1)
public class NoteServiceImpl extends AbstractBaseService<Note, NoteDao> implements NoteService {

    @Override
    public Note save(Note note){
        return super.save(note);
    }

    public Note findByIdAndDelFlagFalse(Long id){
        return dao.findByIdAndDelFlagFalse(id);
    }

    @Override
    public List<Note> findByNotebookIdAndDelFlagFalse(Long noteBookId){
        return dao.findByNotebookIdAndDelFlagFalse(noteBookId);
    }

    public PageInfo<Note> findByNotebookIdAndUserIdAndDelFlagFalse(Long noteBookId,Long userId,Integer pageNo,Integer pageSize,String type){
        // pageNo is 1-based for callers while Spring's PageRequest is 0-based, so pageNo 3 with
        // pageSize 10 becomes page index 2, rows 21 to 30; empty values fall back to page 1 and
        // size 10.
        pageNo = StringUtils.isEmpty(pageNo)?1:pageNo;
        Pageable pageable = new PageRequest(pageNo-1,StringUtils.isEmpty(pageSize)?10:pageSize);
        // Type "0" orders by create date and "1" by update date; any other value matches neither
        // branch, page stays null and the method returns null.
        type = StringUtils.isEmpty(type)?"0":type;
        PageInfo page = null;
        if(type.equals("0")){
            // With no notebook id the query spans all of the user's non-deleted notes.
            if(StringUtils.isEmpty(noteBookId)){
                page = PageInfo.fromPage(dao.findByUserIdAndDelFlagFalseOrderByCreateDate(userId,pageable));
            }else {
                page = PageInfo.fromPage(dao.findByNotebookIdAndUserIdAndDelFlagFalseOrderByCreateDate(noteBookId, userId,pageable));
            }
        }
        if(type.equals("1")){
            if(StringUtils.isEmpty(noteBookId)){
                page = PageInfo.fromPage(dao.findByUserIdAndDelFlagFalseOrderByUpdateDate(userId,pageable));
            }else {
                page = PageInfo.fromPage(dao.findByNotebookIdAndUserIdAndDelFlagFalseOrderByUpdateDate(noteBookId, userId, pageable));
            }
        }

        if(page!=null){
            List<Note> notes = page.getRows();
            List<NoteMemberModel> list = new ArrayList<>();
            for(Note note:notes){
                // Each note on the page must have its notebook loaded, since the notebook's name
                // is read here.
                NoteMemberModel pageModel = new NoteMemberModel(note.getId(),note.getName(),note.getNotebookId(),note.getNoteBook().getName(),note.getCreateDate(),note.getUpdateDate());
                list.add(pageModel);
            }
            return page.setRows(list);
        }
        return null;
    }

}
