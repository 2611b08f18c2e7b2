// The answer to op=fs_emb_reportlet: opens the node's address in a tab of the portal (FS of wp.js). A report
// to fill shown there gets the toolbar that op=fs_emb_toolbar writes, whose buttons call the report's pane.
(function () {
    var url = '#(URL)', id = '#(taskID)', title = '#(title)';
    if (url.charAt(0) == '#') url = '';
    if (id.charAt(0) == '#') id = url;
    if (title.charAt(0) == '#') title = id;
    var tab = FS.openTab(id, title, url, true);
    tab.frame.onload = function () {
        var w = tab.frame.contentWindow, pane = w.mainEl, bar = tab.bar;
        bar.innerHTML = '';
        if (!pane || !pane.verifyAndWriteReport) return;
        FS.get(FS.servletURL + '?op=fs_emb_toolbar&sessionID=' + pane.sessionID, function (script) {
            // stand-ins for the toolbar classes the script names
            var Button = function (c) {
                var b = this.el = document.createElement('button');
                b.innerHTML = c.icon ? '<img src="' + c.icon + '" style="width:16px;height:16px;vertical-align:middle"> ' : '';
                b.appendChild(document.createTextNode(c.text || ''));
                b.onclick = function () { c.handler.call(pane); };
            };
            Button.prototype = {
                disable: function () { this.el.disabled = true; },
                enable: function () { this.el.disabled = false; },
                hide: function () { this.el.style.display = 'none'; },
                show: function () { this.el.style.display = ''; }
            };
            var TextItem = function (t) { this.el = document.createElement('span'); this.el.innerHTML = t; };
            var toolbar = {
                addButton: function (b) { bar.appendChild(b.el); },
                add: function (x) { bar.appendChild(x == '-' ? document.createTextNode(' | ') : x.el); }
            };
            try {
                new Function('Ext', 'pageToolbar', 'frPane', script)({Toolbar: {Button: Button, TextItem: TextItem}}, toolbar, pane);
            } catch (e) {
                // an error in the script leaves the buttons it added before it
            }
            // the buttons that start disabled act on the chosen cell: choosing one enables them
            w.document.addEventListener('click', function () {
                var bs = bar.getElementsByTagName('button');
                for (var i = 0; i < bs.length; i++) bs[i].disabled = false;
            });
        });
    };
})();
