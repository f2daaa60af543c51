package com.belvedor.Model;

/**
 * The flash-sale items of a section loaded so far.
 */
public class SkillListModel extends PageListModel<SkillInfo> {
}
