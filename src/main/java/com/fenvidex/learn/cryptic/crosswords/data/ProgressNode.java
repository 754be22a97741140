/*
 * Builds a tree of progress entries, each with an optional Progress score, display flags, date
 * parts and links to a clue explanation or example. computeScore rolls percentages up the tree
 * recursively. hasExplanation and isPuzzle look either at the leaf itself or at a parent's direct
 * children only. Callers set the public fields; the constructor sets only day, title, type and
 * hasTitle.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

import com.fenvidex.learn.cryptic.crosswords.storage.Progress;
import java.util.ArrayList;
import java.util.List;

public class ProgressNode {

    public Progress score;
    public String title;
    public String label;
    public String type;
    public Integer day;
    public String text;
    public Integer position;
    public boolean hasTitle = false;
    public boolean complete = false;
    public boolean visible = true;
    public boolean locked = false;
    public boolean flagged = false;
    public String note = "";
    public Integer count;
    public ProgressNode parent = null;
    public List<ProgressNode> children = new ArrayList<>();
    public Integer year;
    public Integer month;
    public ClueExplanation clueExplanation;
    public ClueTypeExample clueTypeExample;

    public ProgressNode(Integer day, String title, String type){
        this.day = day;
        if(title!=null){
            hasTitle = true;
        } else {
            hasTitle = false;
        }
        this.title = title;
        this.type = type;
    }

    public String formatDate(){
        return formatDate(day);
    }

    /**
     * Pads only the day to two digits, so month 3 and day 7 give "3-07" after the year. A null
     * year or month prints as null, and a null day throws on unboxing.
     */
    public String formatDate(Integer day){
        String dateStr = day < 10 ? "0" + day : "" + day;
        return year + "-" + month + "-" + dateStr;
    }

    public Integer getDay(){
        return day;
    }

    public Integer getYear(){
        return year;
    }

    public Integer getMonth(){
        return month;
    }

    /**
     * A leaf yields its score's percentage truncated to int, or 0 with no score.
     */
    public Integer computeScore(){
        if(children.isEmpty()){
            if(score==null)return 0;
            // The percentage goes through its string form and is then truncated, so 87.9 yields
            // 87.
            return (int) Float.parseFloat(score.getPercentage().toString());
        } else {
            // Average of this node's own score and its children's scores
            float sum = 0;
            if(score!=null) sum = score.getPercentage();
            for(ProgressNode child : children){
                sum = sum + child.computeScore();
            }
            // The node itself always counts as one extra entry, adding 0 when it has no score. A
            // scoreless parent with children at 80 and 60 gives 140/3, truncated to 46.
            return (int) Float.parseFloat(""+(sum / (children.size()+1)));
        }
    }

    /**
     * A leaf checks its own links; a parent ignores its own links and checks only its direct
     * children, not deeper descendants.
     */
    public boolean hasExplanation(){
        if(children.isEmpty()){
            return clueExplanation!=null || clueTypeExample!=null;
        } else {
            for(ProgressNode child : children){
                if(child.clueExplanation!=null || child.clueTypeExample!=null){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Works like hasExplanation: a parent counts as a puzzle when any direct child's type equals
     * puzzle, ignoring case.
     */
    public boolean isPuzzle(){
        if(children.isEmpty()){
            if(type!=null && type.equalsIgnoreCase("puzzle")) return true;
        } else {
            for(ProgressNode child : children){
                if(child.type!=null && child.type.equalsIgnoreCase("puzzle")){
                    return true;
                }
            }
        }
        return false;
    }
}
