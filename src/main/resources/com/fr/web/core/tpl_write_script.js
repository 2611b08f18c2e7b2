// the report to fill: op=write_readcontent shows it; the changed cells go to the server as the reportXML
// parameter of the next request (a WorkBook of the changed cells), which ReportDispatcher applies first
FR.FormPane = function (sessionID) {
    var self = this;
    this.sessionID = sessionID;
    this.frozenColumn = #(frozenColumn);
    this.frozenRow = #(frozenRow);
    this.changes = {};
    FR.$('fr-content').onclick = function (e) { self.click(e || window.event); };
};
FR.FormPane.prototype = new FR.Pane();
FR.FormPane.prototype.pos = function (td) {
    var m = /^([A-Z]+)(\d+)-/.exec(td.id), c = 0;
    for (var i = 0; i < m[1].length; i++) c = c * 26 + m[1].charCodeAt(i) - 64;
    return {c: c - 1, r: m[2] - 1};
};
FR.FormPane.prototype.send = function (p, fn) {
    var cells = '';
    for (var id in this.changes) {
        var td = this.changes[id], at = this.pos(td), v = td.getAttribute('cv') || '', type = td.getAttribute('editor'), o = '', d = v.match(/\d+/g);
        if (v && type == 'number') o = '<O t="' + (/^-?\d{1,9}$/.test(v) ? 'I' : 'D') + '">' + v + '</O>';
        else if (v && type == 'date' && d && d.length > 2) o = '<O t="Date">' + new Date(d[0], d[1] - 1, d[2], d[3] || 0, d[4] || 0, d[5] || 0).getTime() + '</O>';
        else if (v) o = '<O>' + FR.esc(v) + '</O>';
        cells += '<C c="' + at.c + '" r="' + at.r + '">' + o + '</C>';
    }
    if (cells) p.reportXML = '<WorkBook><Report class="com.fr.report.WorkSheet"><CellElementList>' + cells + '</CellElementList></Report></WorkBook>';
    this.changes = {};
    p.sessionID = this.sessionID;
    FR.ajax(p, fn);
};
FR.FormPane.prototype.reload = function () {
    var self = this;
    this.send({op: 'write_readcontent', reportIndex: 0}, function (html) {
        self.show(html);
        self.current = null;
        self.freeze();
    });
};
// the rows above frozenRow and the columns left of frozenColumn stay in view
FR.FormPane.prototype.freeze = function () {
    var tds = FR.$('fr-content').getElementsByTagName('td');
    for (var i = 0; i < tds.length; i++) {
        var td = tds[i];
        if (!/^[A-Z]+\d+-\d+$/.test(td.id)) continue;
        var at = this.pos(td), s = td.style;
        if (at.r < this.frozenRow) { s.position = 'sticky'; s.top = td.offsetTop + 'px'; }
        if (at.c < this.frozenColumn) { s.position = 'sticky'; s.left = td.offsetLeft + 'px'; }
        if (s.position) { s.zIndex = 1; if (!s.backgroundColor) s.backgroundColor = '#fff'; }
    }
};
FR.FormPane.prototype.click = function (e) {
    var td = e.target;
    while (td && !(td.tagName == 'TD' && /^[A-Z]+\d+-\d+$/.test(td.id))) td = td.parentNode;
    if (!td || td.getElementsByTagName('input').length || td.getElementsByTagName('select').length || td.getElementsByTagName('textarea').length) return;
    if (this.current) this.current.className = this.current.className.replace(' fr-sel', '');
    this.current = td;
    td.className += ' fr-sel';
    if (td.getAttribute('editor') && td.getAttribute('editable') != 'false') this.edit(td);
};
FR.FormPane.prototype.edit = function (td) {
    var self = this, type = td.getAttribute('editor'), old = td.getAttribute('cv') || '', html = td.innerHTML, el, done = false;
    if (type == 'file') return this.upload(td);
    if (type == 'combo' || type == 'checkbox') {
        el = document.createElement('select');
        el.multiple = type == 'checkbox';
        el.options[0] = new Option('', '');
        var fi = td.getAttribute('fi');
        if (td.getAttribute('dict')) FR.options(el, FR.url('dict_' + td.getAttribute('dict').substring(1), {sessionID: this.sessionID})
            + (fi ? '&query=' + encodeURIComponent(JSON.stringify({__fm__: fi})) : ''), old);
        if (!el.multiple) el.onchange = function () { el.blur(); };
    } else {
        el = document.createElement(td.getAttribute('multiline') ? 'textarea' : 'input');
        el.value = old;
        el.onkeydown = function (e) { if ((e || window.event).keyCode == 13 && el.tagName == 'INPUT') el.blur(); };
    }
    el.name = 'v';
    el.style.width = Math.max(td.offsetWidth - 6, 30) + 'px';
    td.innerHTML = '';
    td.appendChild(el);
    el.focus();
    el.onblur = function () {
        if (done) return;
        done = true;
        var v = FR.values([el]).v, text = v, msg = self.check(td, v);
        if (el.tagName == 'SELECT') {
            text = [];
            for (var i = 0; i < el.options.length; i++) if (el.options[i].selected && el.options[i].value) text.push(el.options[i].text);
            text = text.join(',');
        }
        if (msg) alert(msg);
        if (msg || v == old) { td.innerHTML = html; return; }
        td.setAttribute('cv', v);
        td.innerHTML = FR.esc(text);
        self.changes[td.id] = td;
        self.calculate();
    };
};
// the formula cells (fm) of the page recomputed with the values typed: op=write_calculate evaluates
// each formula with its cell references (and ranges) replaced by the values of those cells
FR.FormPane.prototype.calculate = function () {
    var tds = FR.$('fr-content').getElementsByTagName('td'), cells = [], pending = [];
    var value = function (c, r) {
        var td = FR.$(FR.FormPane.column(c) + (r + 1) + '-0'), v = td ? td.getAttribute('cv') || '' : '';
        return v !== '' && !isNaN(Number(v)) ? v : '"' + v.replace(/\\/g, '\\\\').replace(/"/g, '\\"') + '"';
    };
    var pos = function (col, row) {
        var c = 0;
        for (var i = 0; i < col.length; i++) c = c * 26 + col.charCodeAt(i) - 64;
        return {c: c - 1, r: row - 1};
    };
    var ref = /\$?([A-Z]+)\$?(\d+)(?::\$?([A-Z]+)\$?(\d+))?(?![\w(])/g;
    var replace = function (m, c1, r1, c2, r2) {
        var a = pos(c1, r1), b = c2 ? pos(c2, r2) : a, vs = [];
        for (var c = Math.min(a.c, b.c); c <= Math.max(a.c, b.c); c++)
            for (var r = Math.min(a.r, b.r); r <= Math.max(a.r, b.r); r++) vs.push(value(c, r));
        return vs.join(',');
    };
    for (var i = 0; i < tds.length; i++) {
        var fm = tds[i].getAttribute('fm');
        if (!fm) continue;
        // string literals keep their text
        var parts = fm.split(/("(?:[^"\\]|\\.)*")/);
        for (var k = 0; k < parts.length; k += 2) parts[k] = parts[k].replace(ref, replace);
        cells.push(tds[i]);
        pending.push(parts.join(''));
    }
    if (!pending.length) return;
    FR.ajax({op: 'write_calculate', __pending__: JSON.stringify(pending)}, function (t) {
        var a = FR.obj(t || '[]');
        for (var i = 0; i < cells.length && i < a.length; i++) {
            var v = a[i] != null && a[i].date != null ? new Date(a[i].date).toLocaleString() : a[i] == null ? '' : String(a[i]);
            cells[i].setAttribute('cv', v);
            cells[i].innerHTML = FR.esc(v);
        }
    });
};
FR.FormPane.column = function (c) {
    var s = '';
    for (c++; c > 0; c = Math.floor((c - 1) / 26)) s = String.fromCharCode(65 + (c - 1) % 26) + s;
    return s;
};
// the checks that the cell's editor attributes ask for; answers the message, or nothing when the value is right
FR.FormPane.prototype.check = function (td, v) {
    var a = function (n) { return td.getAttribute(n); }, n = Number(v);
    if (v === '') return a('blank') == 'false' ? 'A value is required.' : null;
    if (a('editor') == 'number') {
        if (isNaN(n)) return 'Not a number: ' + v;
        if (a('mnv') != null && n < Number(a('mnv')) || a('mxv') != null && n > Number(a('mxv'))) return 'Out of range: ' + v;
        if (a('isNeg') == 'false' && n < 0 || a('isDec') == 'false' && n != Math.floor(n)) return 'Not allowed: ' + v;
    }
    if (a('regex') && !new RegExp(a('regex')).test(v)) return a('emsg') || 'Invalid value: ' + v;
    return null;
};
FR.FormPane.prototype.upload = function (td) {
    var self = this, f = document.createElement('input'), at = this.pos(td);
    f.type = 'file';
    f.onchange = function () {
        var fd = new FormData(), x = new XMLHttpRequest();
        fd.append('file', f.files[0]);
        x.open('POST', FR.url('dialog_submitUploadDialog', {sessionID: self.sessionID, reportIndex: 0, col: at.c, row: at.r}), true);
        x.onreadystatechange = function () {
            if (x.readyState != 4) return;
            var r = FR.obj(x.responseText);
            td.innerHTML = r.image ? '<img src="' + FR.esc(r.url) + '">' : '<a href="' + FR.esc(r.url) + '">' + FR.esc(f.files[0].name) + '</a>';
        };
        x.send(fd);
    };
    f.click();
};
FR.FormPane.prototype.verifyReport = function () {
    this.send({op: 'write_verify'}, function (t) {
        var a = FR.obj(t || '[]'), m = [];
        for (var i = 0; i < a.length; i++) m.push(a[i].message);
        alert(m.length ? m.join('\n') : 'The report is valid.');
    });
};
FR.FormPane.prototype.verifyAndWriteReport = function () {
    var self = this;
    this.send({op: 'write_verify'}, function (t) {
        var a = FR.obj(t || '[]'), m = [];
        for (var i = 0; i < a.length; i++) m.push(a[i].message);
        if (m.length) return alert(m.join('\n'));
        self.send({op: 'write_writeContent'}, function (r) {
            var p = r.split(',;,');
            alert(p[0] == 'true' ? 'Submitted.' : 'Submit failed.');
            if (p[1]) new Function(p[1])(); else self.reload();
        });
    });
};
FR.FormPane.prototype.writeReport = FR.FormPane.prototype.verifyAndWriteReport;
FR.FormPane.prototype.tmpSaveReport = function () { this.send({op: 'write_tmpSaveContent'}, function (t) { alert(t); }); };
FR.FormPane.prototype.undoReport = function () {
    var self = this;
    this.changes = {};
    this.send({op: 'write_undoContent'}, function () { self.reload(); });
};
// op=write_appenddata / write_deletedata on the selected cell, when its ap / del attribute allows it
FR.FormPane.prototype.rowColumn = function (op, attr, kind) {
    var self = this, td = this.current;
    if (!td || td.getAttribute(attr) != kind) return alert('Select a cell that allows this.');
    var at = this.pos(td);
    this.send({op: op, reportIndex: 0, column: at.c, row: at.r}, function (t) { if (t) alert(t); self.reload(); });
};
FR.FormPane.prototype.appendReportRow = function () { this.rowColumn('write_appenddata', 'ap', 'row'); };
FR.FormPane.prototype.appendReportColumn = function () { this.rowColumn('write_appenddata', 'ap', 'col'); };
FR.FormPane.prototype.deleteReportRow = function () { this.rowColumn('write_deletedata', 'del', 'row'); };
FR.FormPane.prototype.deleteReportColumn = function () { this.rowColumn('write_deletedata', 'del', 'col'); };
