// Funções comuns às páginas dos plugins: leem os valores que a URL traz e os mostram.

// Estilo comum: texto branco e centrado sobre a cor de fundo que cada página escolhe.
document.write('<style>body{margin:0;color:#fff;font:5vh sans-serif;text-align:center}table{margin:auto}' +
  'td,th{padding:1vh 3vw}img{max-width:90vw;max-height:45vh}.bola{display:inline-block;margin:1vh;padding:2vh;' +
  'border-radius:50%;background:#fff;color:#333}</style>');

// Valor de um parâmetro da URL, já decodificado ("" quando falta).
function Param(nome) {
  var m = new RegExp('[?&]' + nome + '=([^&]*)').exec(location.search);
  if (!m) return '';
  try { return decodeURIComponent(m[1]); } catch (e) { return m[1]; }
}

// Preenche cada elemento com data-p="nome": uma imagem recebe o endereço, os demais o texto.
function Mostrar() {
  var l = document.querySelectorAll('[data-p]');
  for (var i = 0; i < l.length; i++) {
    var v = Param(l[i].getAttribute('data-p'));
    if (l[i].tagName == 'IMG') { if (v) l[i].src = v; else l[i].style.display = 'none'; }
    else l[i].textContent = v;
  }
}

// Acrescenta ao corpo da página (ou ao elemento pai dado) um elemento com o texto dado.
function Linha(texto, tag, pai) {
  var e = document.createElement(tag || 'p');
  e.textContent = texto;
  (pai || document.body).appendChild(e);
  return e;
}

// Acrescenta uma tabela: uma linha de títulos e uma linha para cada lista de valores.
function Tabela(titulos, linhas) {
  var t = document.createElement('table');
  [titulos].concat(linhas).forEach(function (valores, n) {
    var tr = t.insertRow();
    valores.forEach(function (v) {
      var c = document.createElement(n ? 'td' : 'th');
      c.textContent = v;
      tr.appendChild(c);
    });
  });
  document.body.appendChild(t);
}

// Página de um jogo da loteria: concurso, números, prêmio e os campos que o jogo trouxer.
function Loteria(jogo) {
  Linha(jogo, 'h1');
  Linha(Param('concurso') + ' ' + Param('dt'));
  var bolas = Linha('', 'div');
  Param('numbers').split(',').forEach(function (n) { if (n) Linha(n, 'span', bolas).className = 'bola'; });
  if (Param('premio')) Linha('Prêmio: ' + Param('premio'));
  if (Param('acumulada')) Linha('Acumulou!', 'h2');
  if (Param('time')) Linha('Time do coração: ' + Param('time'));
  if (Param('mesSorte')) Linha('Mês da sorte: ' + Param('mesSorte'));
  for (var i = 1; Param('b' + i); i++) Linha(i + 'º bilhete ' + Param('b' + i) + ' ' + Param('v' + i));
  for (i = 1; Param('jogo' + i); i++) Linha('Jogo ' + i + ': ' + Param('jogo' + i));
  Linha(Param('loterica'), 'h3');
}
