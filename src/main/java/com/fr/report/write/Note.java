package com.fr.report.write;

import com.fr.base.Painter;
import com.fr.base.XMLable;

/**
 * 报表中加注批注的接口，需要实现Painter接口用于在界面上展现，同时要
 * 实现XMLable接口用于实现序列化。
 */
public interface Note extends Painter, XMLable {

}
