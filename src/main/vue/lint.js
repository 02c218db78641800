// Formats the generated files in place, with no packages: router.js indented 4 spaces a bracket level,
// no trailing spaces, no runs of blank lines, one newline at the end.
const fs = require('fs');
const path = require('path');

const views = path.join(__dirname, 'src', 'views');
const files = [path.join(__dirname, 'src', 'router.js')].concat(
    fs.readdirSync(views).filter(f => f.endsWith('.vue')).map(f => path.join(views, f)));
for (const file of files) {
    let lines = fs.readFileSync(file, 'utf8').split('\n').map(l => l.trim() ? l.trimEnd() : '');
    if (file.endsWith('.js')) {
        let depth = 0;
        lines = lines.map(l => {
            const code = l.trim().replace(/'[^']*'|"[^"]*"|\/\*.*?\*\/|\/\/.*$/g, '');
            const lead = code.match(/^[)\]}]*/)[0].length;
            const out = l && ' '.repeat(4 * Math.max(depth - lead, 0)) + l.trim();
            depth += (code.match(/[([{]/g) || []).length - (code.match(/[)\]}]/g) || []).length;
            return out;
        });
    }
    fs.writeFileSync(file, lines.join('\n').replace(/\n{3,}/g, '\n\n').trim() + '\n');
}
